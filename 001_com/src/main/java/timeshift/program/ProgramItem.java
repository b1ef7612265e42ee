package timeshift.program;

import api.live.ProgramOuterClass;

import com.norrovex.base.entity.ContentEntity;

/**
 * A programme of the time-shift programme list: the guide entry with its time range.
 */
public class ProgramItem {
    private final ProgramOuterClass.Program program;
    private final ContentEntity data;

    public ProgramItem(ProgramOuterClass.Program program) {
        this.program = program;
        this.data = new ContentEntity(program.getStart(), program.getEnd());
    }

    public ProgramOuterClass.Program getProgram() {
        return program;
    }

    public ContentEntity getData() {
        return data;
    }
}
