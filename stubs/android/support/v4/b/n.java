/*
 * Stand-in for the support library's Fragment under its obfuscated name (android.support.v4.b.n),
 * built on android.app.Fragment: the framework callbacks are handed to the obfuscated overrides.
 */
package android.support.v4.b;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class n extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        c();
    }

    @Override
    public void onStop() {
        super.onStop();
        s();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        b();
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** onStart */
    public void c() {
    }

    /** onStop */
    public void s() {
    }

    /** onDetach; getActivity() still answers here. */
    public void b() {
    }

    /** getActivity() */
    public FragmentActivity h() {
        return (FragmentActivity) getActivity();
    }

    /** getResources() */
    public Resources i() {
        return getResources();
    }

    /** getString(int) */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivity(Intent) */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** getArguments() */
    public Bundle g() {
        return getArguments();
    }

    /** setArguments(Bundle) */
    public void g(Bundle args) {
        setArguments(args);
    }
}
