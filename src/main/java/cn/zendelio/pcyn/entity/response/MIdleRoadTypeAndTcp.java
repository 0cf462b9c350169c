/*
 * The GetIdleRoadType reply: a list of per-type idle counts and an EnableTcp flag.
 */
package cn.zendelio.pcyn.entity.response;

import java.util.List;

public class MIdleRoadTypeAndTcp {
    /**
     * Null when the key is missing, because Gson leaves unset fields at their defaults.
     */
    private List<MIdleRoadTypeItem> RIdleRoadTypeList;
    private boolean EnableTcp;

    public List<MIdleRoadTypeItem> getRIdleRoadTypeList() {
        return RIdleRoadTypeList;
    }

    public boolean isEnableTcp() {
        return EnableTcp;
    }

    public static class MIdleRoadTypeItem {
        /** idle roads of one road type */
        private int Value;

        public int getValue() {
            return Value;
        }
    }
}
