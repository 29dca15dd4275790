/*
 * Shows a user's profile picture: the caller passes an image URL and the user's name as extras
 * under the companion keys, and AvatarLoader puts them into civUserImage.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R
import co.valmera.app.utils.AvatarLoader
import kotlinx.android.synthetic.main.activity_profile_picture_viewing.*

class ProfilePictureViewingActivity : AppCompatActivity() {

    companion object {
        const val USER_PROFILE_IMAGE = "USER_PROFILE_IMAGE"
        const val USER_NAME = "USER_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_picture_viewing)

        if (intent.hasExtra(USER_PROFILE_IMAGE)) {
            // When the URL extra is absent or empty nothing is loaded, so the view keeps whatever
            // the layout gives it.
            if (!TextUtils.isEmpty(intent.getStringExtra(USER_PROFILE_IMAGE))) {
                val imageUrl = intent.getStringExtra(USER_PROFILE_IMAGE)
                val userName = intent.getStringExtra(USER_NAME)
                AvatarLoader.load(civUserImage, imageUrl, userName);
            }
        }

    }
}
