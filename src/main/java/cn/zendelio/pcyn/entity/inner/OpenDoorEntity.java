/*
 * A mutable door record listed by GridAdapter, which shows its RoadCode. RealCode is in the form
 * that Commands.getCommand takes.
 */
package cn.zendelio.pcyn.entity.inner;

/** One door of the door pages: RealCode "board,door", RoadCode the label shown. */
public class OpenDoorEntity {
    private String RealCode;
    private String RoadCode;

    public String getRealCode() {
        return RealCode;
    }

    public void setRealCode(String realCode) {
        RealCode = realCode;
    }

    public String getRoadCode() {
        return RoadCode;
    }

    public void setRoadCode(String roadCode) {
        RoadCode = roadCode;
    }
}
