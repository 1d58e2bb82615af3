package d.a.a.a;

/**
 * Stand-in for the crash-reporting SDK core's logger interface (a partial copy of that core lives
 * in src/main/java/d/a/a/a). The members are the ones its logger d_2 implements: a level check,
 * then DEBUG (a), VERBOSE (b), INFO (c), WARN (d) and ERROR (e) messages, and a message at a given
 * priority.
 */
public interface p {
	boolean a(String tag, int level);

	void a(String tag, String msg, Throwable e);

	void d(String tag, String msg, Throwable e);

	void e(String tag, String msg, Throwable e);

	void a(String tag, String msg);

	void b(String tag, String msg);

	void c(String tag, String msg);

	void d(String tag, String msg);

	void e(String tag, String msg);

	void a(int priority, String tag, String msg);
}
