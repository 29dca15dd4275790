/*
 * Fills a RecyclerView of plain TextView rows from a country list that mixes header entries with
 * country entries, and marks the row whose code matches the current country. Tapping a country
 * reports it and closes the dialog. Rows get content only once setupViews has been called, because
 * the content view is set there rather than in onCreate.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.signups.CountryResponse

/**
 * Lets the user pick the country of a mobile number from a list grouped under letter headers;
 * the picked country goes to the listener.
 */
class CountryPickerDialog(
    private val activity: Activity,
    private val selectedCountry: CountryResponse,
    private val countries: ArrayList<CountryResponse>,
    private val listener: OnCountrySelectedListener
) : Dialog(activity) {

    interface OnCountrySelectedListener {
        fun onCountrySelected(countryResponse: CountryResponse)
    }

    fun setupViews() {
        setContentView(R.layout.dialog_country_picker)
        val list = findViewById<RecyclerView>(R.id.rv_country)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // One view type serves both headers and countries, so every bind must reset the
            // typeface and the click listener left over from a recycled row.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                TextView(activity).apply { setPadding(32, 24, 32, 24) }) {}

            override fun getItemCount() = countries.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val country = countries[position]
                val row = holder.itemView as TextView
                if (country.isHeader) {
                    row.text = country.countryname
                    row.setTypeface(null, Typeface.BOLD)
                    // Cleared so a recycled country row does not stay tappable once it shows a
                    // header.
                    row.setOnClickListener(null)
                } else {
                    // Matching is on courtryCode, not on the countryISO that the row shows after
                    // the plus sign.
                    val mark = if (country.courtryCode == selectedCountry.courtryCode) " ✓" else ""
                    row.text = "${country.countryname} (+${country.countryISO})$mark"
                    row.setTypeface(null, Typeface.NORMAL)
                    row.setOnClickListener {
                        listener.onCountrySelected(country)
                        dismiss()
                    }
                }
            }
        }
    }
}
