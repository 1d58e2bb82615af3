/*
 * Five step names, declared in the order their ordinals follow.
 */
package com.gallezo;

enum ComicStep {
    CREATE_COMIC_IMAGES,
    COPY_FILE_TO_FOLDER,
    ADD_PADDING,
    PREPARE_FRAMES_AND_TRANSITION,
    GENERATE_VIDEO
}
