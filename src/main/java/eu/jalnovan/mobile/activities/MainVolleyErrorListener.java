package eu.jalnovan.mobile.activities;

/**
 * Passes every request error straight to MainActivity.onNoNetOnIdChange.
 */
final class MainVolleyErrorListener implements com.a.b.p.a_2 {
  private final MainActivity activity;

  private MainVolleyErrorListener(MainActivity activity) {
    this.activity = activity;
  }

  public static com.a.b.p.a_2 create(MainActivity activity) {
    return new MainVolleyErrorListener(activity);
  }

  @Override
  public void a(com.a.b.u error) {
    activity.onNoNetOnIdChange(error);
  }
}
