package host;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.ui.Index_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import utils.Constant;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (Robolectric stands in for the Android device): starts the stand-in
 * server on this machine, points Constant.HOST at it, gives the device the id from -Dpcyn.device,
 * launches Index_Activity as the launcher would (the serial stand-ins open in-process) and prints
 * what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        Constant.HOST = server.url();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("pcyn.device", "a1b2c3d4e5f60718"));
        Index_Activity activity = Robolectric.buildActivity(Index_Activity.class).setup().get();
        LinearLayout stock = activity.findViewById(R.id.ll_index_inventory);
        TextView code = activity.findViewById(R.id.tv_machineCode);
        long end = System.currentTimeMillis() + 10000;
        while (stock.getChildCount() == 0 && "".contentEquals(code.getText()) && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n=== Start screen (Index_Activity) against " + server.url() + " ===\n");
        out.append(line(activity, R.id.tv_index_title)).append(line(activity, R.id.tv_now_time))
                .append(line(activity, R.id.tv_machineCode)).append(line(activity, R.id.tv_phone));
        out.append("Stock panel:");
        for (int i = 0; i < stock.getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) stock.getChildAt(i);
            out.append(" [");
            for (int j = 0; j < cell.getChildCount(); j++) {
                out.append(j > 0 ? " " : "").append(((TextView) cell.getChildAt(j)).getText());
            }
            out.append("]");
        }
        out.append('\n').append(line(activity, R.id.iv_main_in)).append(line(activity, R.id.iv_main_out))
                .append(line(activity, R.id.iv_to_manager));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView machine = dialog.findViewById(R.id.tv_machine);
            TextView error = dialog.findViewById(R.id.tv_error);
            out.append("Authorisation dialog: ").append(machine.getText()).append(" / ").append(error.getText()).append('\n');
        }
        System.out.println(out);
        activity.finish();
        server.shutdown();
    }

    private static String line(Index_Activity activity, int id) {
        return "  " + ((TextView) activity.findViewById(id)).getText() + "\n";
    }
}
