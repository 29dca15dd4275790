// The views of layout activity_profile_picture_viewing, by id, as the screen that shows it reads them.
package kotlinx.android.synthetic.main.activity_profile_picture_viewing

import android.app.Activity
import android.widget.ImageView
import co.valmera.app.R

val Activity.civUserImage: ImageView get() = findViewById(R.id.civUserImage)
