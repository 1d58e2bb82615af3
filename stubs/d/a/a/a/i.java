package d.a.a.a;

/**
 * Stand-in for the crash-reporting SDK core's initialization callback; EMPTY is the one used when
 * the builder f is given none.
 */
public interface i<T> {
	@SuppressWarnings("rawtypes")
	i EMPTY = new i() {
	};
}
