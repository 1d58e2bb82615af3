package d.a.a.a;

/**
 * Stand-in for the crash-reporting SDK core's initialization callback; d_3 is the one used when
 * the builder f is given none.
 */
public interface i<T> {
	@SuppressWarnings("rawtypes")
	i d_3 = new i() {
	};
}
