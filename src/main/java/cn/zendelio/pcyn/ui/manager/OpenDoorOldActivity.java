/*
 * Reuses the door page and rewrites each door's codes after the parent has built the list.
 */
package cn.zendelio.pcyn.ui.manager;

/**
 * The door page for the old driver board: one lock board (address 0) with the same fifteen doors.
 */
public class OpenDoorOldActivity extends OpenDoorNewActivity {
    @Override
    protected void initViewAndEvent() {
        super.initViewAndEvent();
        if (doorList == null) {
            return;
        }
        for (int i = 0; i < doorList.size(); i++) {
            // Door i gets real code "0," plus i+1 and road code i+1, so the first door becomes
            // "0,1" and "1".
            doorList.get(i).setRealCode("0," + (i + 1));
            doorList.get(i).setRoadCode("" + (i + 1));
        }
    }
}
