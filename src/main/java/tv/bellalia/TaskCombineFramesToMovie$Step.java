package tv.bellalia;

/**
 * Stages of turning frames into a movie, from copying inputs to concatenating sections.
 */
enum TaskCombineFramesToMovie$Step
{
    COPY_FILE_TO_FOLDER,
	ADD_PADDING,
	PREPARE_FRAMES_AND_TRANSITION,
	GENERATE_VIDEO,
	CONCAT_VIDEOS,
	CONCAT_AUDIOS,
	PROCESS_ONE_VIDEO_SECTION
}
