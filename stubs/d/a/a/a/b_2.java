package d.a.a.a;

/**
 * Stand-in for the crash-reporting SDK core's activity lifecycle manager, the owner of the
 * forwarding callbacks b$1.
 */
public class b_2 {
}
