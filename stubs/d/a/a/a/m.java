package d.a.a.a;

/**
 * Stand-in for the crash-reporting SDK core's kit base class: one feature module that the
 * builder f registers with the core e.
 */
public abstract class m {
}
