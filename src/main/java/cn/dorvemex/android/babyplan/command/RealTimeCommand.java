/*
 * A Command that also carries a control period and a start-or-stop flag. Gson serializes these two
 * fields together with the inherited ones when CommandSendUtil sends it, so renaming either field
 * changes its JSON key.
 */
package cn.dorvemex.android.babyplan.command;

public class RealTimeCommand extends Command {

    /**
     * 控制周期
     */
    private long duration;
    /**
     * true开始控制
     */
    private boolean isStart;

    public RealTimeCommand(int id, String babyId, String msgType, String commandType,
                           String name, long sendTime, long duration, boolean isStart) {
        super(id, babyId, msgType, commandType, name, sendTime);
        this.duration = duration;
        this.isStart = isStart;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    public String toString() {
        return "RealTimeCommand{" +
                super.toString() +
                ", duration=" + duration +
                ", isStart=" + isStart +
                '}';
    }
}
