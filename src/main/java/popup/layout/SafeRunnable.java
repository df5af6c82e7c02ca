/*
 * Wraps an optional Runnable so that running the wrapper does nothing when the delegate is null.
 */
package popup.layout;

public final class SafeRunnable implements Runnable {
   public final Runnable delegate;

   @Override
   public void run() {
      Runnable it = this.delegate;
      if (it != null) {
         it.run();
      }
   }

   public SafeRunnable(final Runnable delegate) {
      this.delegate = delegate;
   }
}
