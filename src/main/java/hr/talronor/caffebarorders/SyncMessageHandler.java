package hr.talronor.caffebarorders;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages of SyncIntentService (through a Messenger) and hands each one to the
 * receiver on the main thread.
 */
public class SyncMessageHandler extends Handler {

    public interface AppReceiver {
        void onReceiveResult(Message message);
    }

    private AppReceiver appReceiver;

    public SyncMessageHandler(AppReceiver receiver) {
        super(Looper.getMainLooper());
        appReceiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        appReceiver.onReceiveResult(msg);
    }
}
