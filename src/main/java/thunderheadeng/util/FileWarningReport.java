package thunderheadeng.util;

/** The warnings about the lines of a file being read. */
public class FileWarningReport extends WarningReport<FileWarning> {
	private static final long serialVersionUID = 1L;

	public FileWarningReport() {
		super(FileWarning.class, FileWarning.getWarningInfoTypes(),
				new String[] { "Warning", "Details", "Line" }, 0);
	}
}
