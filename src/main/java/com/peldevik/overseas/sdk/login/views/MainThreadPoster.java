/*
 * Queues Runnables as MSG_RUN messages on one shared Handler, which runs each one after its delay:
 * a single 16 ms frame for post, or a caller-chosen time for postDelayed.
 */
package com.peldevik.overseas.sdk.login.views;

import android.os.Handler;
import android.os.Message;

public class MainThreadPoster {
  public static final int FRAME_DELAY_MS = 16;
  private static final int MSG_RUN = 1000;
  /**
   * Built with no Looper argument, so its messages are handled on the looper of the thread that
   * first loads this class.
   */
  private static final Handler handler = new RunnableHandler();

  private MainThreadPoster() {
    throw new UnsupportedOperationException();
  }

  public static void post(Runnable runnable) {
    Message local = new Message();
    local.what = MSG_RUN;
    local.obj = runnable;
    handler.sendMessageDelayed(local, FRAME_DELAY_MS);
  }

  public static void postDelayed(Runnable runnable, long delay) {
    Message local = new Message();
    local.what = MSG_RUN;
    local.obj = runnable;
    handler.sendMessageDelayed(local, delay);
  }

  private static class RunnableHandler extends Handler {
    public void handleMessage(Message message) {
      if (message.what == MSG_RUN && message.obj != null)
        ((Runnable) message.obj).run();
    }
  }
}
