package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

/** A folder of the courses' content: its id, name and whether it holds folders of its own. */
class FolderDetailsResult {
    @SerializedName("folderId") var folderId: Int = 0
    @SerializedName("folderName") var folderName: String? = null
    @SerializedName("hasChildren") var hasChildren: Boolean = false
}
