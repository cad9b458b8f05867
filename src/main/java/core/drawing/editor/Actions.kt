package core.drawing.editor

/** The actions the drawing editor can take now, which its buttons follow. */
enum class Actions { CLEAR_ALL, REDO, UNDO }
