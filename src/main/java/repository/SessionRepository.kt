package repository

import androidx.fragment.app.Fragment

/** The live class's chat panel. */
class SessionRepository : Fragment()
