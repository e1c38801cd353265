package report;

/**
 * The APM's event names, one per kind of report.
 */
public class ReportType {
    public static final String CRASH_JAVA = "apm_crash_java";
    public static final String OOM = "apm_oom";
    public static final String EXCEPTION_JAVA = "apm_exception_java";
    public static final String ERROR_U3D = "apm_error_u3d";
    public static final String BIG_IMAGE = "apm_big_image";
}
