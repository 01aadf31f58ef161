package app.flow

import com.oblalor.tizeninstaller.R

/** The kind of a status line, with the colour of its text and dot. */
enum class Status(val colorRes: Int) {
    WORKING(R.color.status_working),
    SUCCESS(R.color.status_ready),
    ERROR(R.color.status_error),
}
