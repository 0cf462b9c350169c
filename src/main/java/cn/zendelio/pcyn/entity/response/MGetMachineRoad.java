/*
 * One door from GetMachineRoad, with the same two codes that OpenDoorEntity holds.
 */
package cn.zendelio.pcyn.entity.response;

public class MGetMachineRoad {
    private String RoadCode;
    /** "board,door" */
    private String RealCode;

    public String getRoadCode() {
        return RoadCode;
    }

    public String getRealCode() {
        return RealCode;
    }
}
