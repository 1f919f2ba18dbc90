/*
 * Callback that receives an activity result's request code, result code and data.
 */
package lorvivan.lorvivanVF;

import android.content.Intent;

public interface SMSInterface {
    public void ReceiveFinish(int requestCode, int resultCode, Intent data);
}
