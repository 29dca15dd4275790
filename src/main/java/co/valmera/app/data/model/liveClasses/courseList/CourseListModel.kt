package co.valmera.app.data.model.liveClasses.courseList

import com.google.gson.annotations.SerializedName

/** A page of the courses a live class can be held for, and how many match in all. */
class CourseListModel {
    @SerializedName("courses") var liveCourseListModel: ArrayList<LiveCourseModel>? = null
    @SerializedName("total") var total: Int = 0
}
