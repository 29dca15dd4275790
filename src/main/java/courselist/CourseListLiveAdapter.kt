package courselist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import extensions.ValueUtils

/**
 * The course picker's rows, each a check box. The live class's own course (entityId) stays
 * picked. A course keeps the check the user gave it when a later page or search brings it again.
 */
class CourseListLiveAdapter(
    private var courses: ArrayList<LiveCourseModel>,
    private val listener: CourseSelectionListener,
    private val entityId: Int
) : RecyclerView.Adapter<CourseListLiveAdapter.CourseViewHolder>() {

    interface CourseSelectionListener {
        fun onCourseSelectionChanged(liveCourseModel: LiveCourseModel, position: Int, isChecked: Boolean)
    }

    class CourseViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    fun getCourses(): ArrayList<LiveCourseModel> = courses

    /**
     * keepSelected (a new search): the picked courses stay on top and the answer follows;
     * otherwise the answer is a further page, added below.
     */
    fun updateCourses(keepSelected: Boolean, incoming: ArrayList<LiveCourseModel>) {
        val known = courses.associateBy { it.courseId }
        incoming.forEach { course -> known[course.courseId]?.let { course.isSelected = it.isSelected } }
        val kept = if (keepSelected) courses.filter { ValueUtils.isTrue(it.isSelected) } else courses
        val keptIds = kept.map { it.courseId }.toSet()
        courses = ArrayList(kept + incoming.filter { it.courseId !in keptIds })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder =
        CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_course, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]
        val isEntity = course.courseId == entityId
        if (isEntity) course.isSelected = true
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = course.courseName
        holder.checkBox.isChecked = ValueUtils.isTrue(course.isSelected)
        holder.checkBox.isEnabled = !isEntity
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            course.isSelected = isChecked
            listener.onCourseSelectionChanged(course, holder.bindingAdapterPosition, isChecked)
        }
    }

    override fun getItemCount(): Int = courses.size
}
