/*
 * Unchecked error thrown when main-thread-only code runs on another thread.
 */
package eu.jalnovan.mobile.model;

public class MainThreadException extends RuntimeException {

    public MainThreadException(){
        super("This method must be called from the main thread!");
    }

}
