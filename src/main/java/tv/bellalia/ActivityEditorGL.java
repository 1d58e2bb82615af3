package tv.bellalia;

/**
 * The OpenGL editor screen, reached like ActivityEditor; nothing in the app starts it either.
 */
public class ActivityEditorGL extends ActivityEditor {
	public static ActivityEditorGL mEditorService = null;
}
