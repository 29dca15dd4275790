/*
 * Collects a shipping address and sends it through AddAddressViewModel, either as a new address or
 * as an update to a ShipmentAddressModel passed in EDIT_ADDRESS. onCreate wires the binding, view
 * model, toolbar and field watchers, decodes the state list from the STATE_ADDRESS JSON extra,
 * fills the fields in edit mode and builds the state picker sheet. Save sends either addAddress or
 * updateAddress. addressLiveData is observed, and on a successful save with a valid id the screen
 * finishes with RESULT_OK and the id under ADDRESS_ID. The Save button's enabled state is set from
 * several places: the field check, a state pick and the default checkbox.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import address.AddAddressViewModel
import address.AddressTextWatcher
import address.StatePickerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.utils.OnboardingUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import databinding.ActivityAddAddressBinding
import extensions.ValueUtils

class AddAddressActivity : BaseActivity(), AddressTextWatcher.Listener {

    companion object {
        const val STATE_ADDRESS = "STATE_ADDRESS"
        const val EDIT_ADDRESS = "EDIT_ADDRESS"
        /**
         * Result extra key holding the saved address id.
         */
        const val ADDRESS_ID = "ADDRESS_ID"
    }

    lateinit var binding: ActivityAddAddressBinding
    lateinit var viewModel: AddAddressViewModel
    /**
     * Non-null only when EDIT_ADDRESS was supplied; it switches Save from add to update and
     * changes how Save is enabled.
     */
    private var editAddress: ShipmentAddressModel? = null
    private var selectedState = GetOverviewModel.States()
    /**
     * Used here only to hold the decoded states list for the picker.
     */
    private var overViewCourse = GetOverviewModel.OverViewCourseModel()
    /**
     * Stays null when no states were decoded, and the safe calls then make taps on the state field
     * do nothing.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddAddressViewModel::class.java)
        setupToolbar()
        setupListeners()
        if (intent.hasExtra(STATE_ADDRESS)) {
            // The TypeToken subclass keeps the generic List type, so Gson can decode the JSON
            // array into States entries instead of untyped maps.
            val typeToken = AddressStatesTypeToken().type
            overViewCourse.states = Gson().fromJson(intent.getStringExtra(STATE_ADDRESS), typeToken)
        }
        if (intent.hasExtra(EDIT_ADDRESS)) {
            editAddress = intent.getParcelableExtra(EDIT_ADDRESS)
            populateEditFields()
        }
        // Must run after the states are decoded above, since it builds the sheet only when
        // overViewCourse.states is non-null.
        showStatePicker()
        observeViewModel()
        binding.saveButton.setOnClickListener {
            onSaveClicked(it)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.add_your_address)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackClicked(it) }
    }

    private fun setupListeners() {
        binding.stateField.setOnClickListener { onStateFieldClicked(it) }
        setupTextWatchers()
    }

    private fun setupTextWatchers() {
        binding.line1.addTextChangedListener(AddressTextWatcher(this))
        binding.line2.addTextChangedListener(AddressTextWatcher(this))
        binding.line3.addTextChangedListener(AddressTextWatcher(this))
        binding.line4.addTextChangedListener(AddressTextWatcher(this))
        binding.city.addTextChangedListener(AddressTextWatcher(this))
        binding.pincode.addTextChangedListener(AddressTextWatcher(this))
        binding.landmark.addTextChangedListener(AddressTextWatcher(this))
    }

    /**
     * Save is enabled only when line1, line2, city, state, pincode and landmark are all non-empty,
     * and line3 and line4 are optional. The state field has no text watcher, so picking a state
     * reruns this check from the state picker.
     */
    override fun onAddressFieldsChanged() {
        if (ValueUtils.isNotEmpty(binding.line1.text.toString()) &&
            ValueUtils.isNotEmpty(binding.line2.text.toString()) &&
            ValueUtils.isNotEmpty(binding.city.text.toString()) &&
            ValueUtils.isNotEmpty(binding.state.text.toString()) &&
            ValueUtils.isNotEmpty(binding.pincode.text.toString()) &&
            ValueUtils.isNotEmpty(binding.landmark.text.toString())
        ) {
            binding.saveButton.setClickable(true)
            binding.saveButton.isEnabled = true
            binding.saveButton.setBackgroundResource(R.drawable.rounded_blue_corner_bg)
        } else {
            binding.saveButton.setClickable(false)
            binding.saveButton.isEnabled = false
            binding.saveButton.setBackgroundResource(R.drawable.rounded_corner_blue_bg)
        }
    }

    private fun observeViewModel() {
        // LOADING shows the loader, and ERROR only hides it with no message. SUCCESS shows the
        // server message and finishes only when the returned id passes isValidId; otherwise the
        // screen stays open.
        viewModel.addressLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val res = resource.data
                    showMessage(res?.message)
                    resource.data?.data?.let {
                        if (ValueUtils.isValidId(it.id)) {
                            val intent = Intent()
                            intent.putExtra(ADDRESS_ID, it.id)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }
                }

                ResourceStatus.ERROR -> {
                    hideLoading()
                }

                else -> {}
            }
        }
    }

    fun onSaveClicked(view: View) {
        // The checkbox maps to TriState.YES or NO, and only its value is sent.
        val isDefault =
            when (binding.defaultCheckbox.isChecked) {
                true -> OnboardingUtils.TriState.YES
                else -> OnboardingUtils.TriState.NO
            }.value
        val pincodeString = binding.pincode.text.toString()
        val line1 = binding.line1.text.toString()
        val line2 = binding.line2.text.toString()
        val line3 = binding.line3.text.toString()
        val line4 = binding.line4.text.toString()
        val city = binding.city.text.toString()
        val state = binding.state.text.toString()
        // An empty pincode is sent as -1, while non-numeric text makes toInt throw
        // NumberFormatException.
        val pincode = if (ValueUtils.isNotEmpty(pincodeString)) pincodeString.toInt() else -1
        val landmark = binding.landmark.text.toString()
        val request = AddShipmentAddressModel(
            line1, line2, line3, line4, city, state, pincode, landmark, isDefault
        )

        // In edit mode the request updates the existing address by its id; otherwise a new address
        // is added.
        editAddress?.let {
            viewModel.updateAddress(request, it.id)
        } ?: run {
            viewModel.addAddress(request)
        }
    }

    fun onBackClicked(view: View) {
        onBackPressed()
    }

    fun onStateFieldClicked(view: View) {
        showBottomSheet()
    }

    private fun showBottomSheet() {
        // The show listener is set again before each show so that the sheet opens expanded every
        // time.
        bottomSheetDialog?.setOnShowListener { dialog ->
            onStateDialogShow(dialog)
        }
        bottomSheetDialog?.show()
    }

    private fun populateEditFields() {
        // Only in edit mode is the default checkbox given a listener, so in add mode toggling it
        // does not affect Save.
        editAddress?.let { address ->
            supportActionBar?.title = getString(R.string.edit_your_address)
            binding.line1.setText(address.line1)
            binding.line2.setText(address.line2)
            binding.line3.setText(address.line3)
            binding.line4.setText(address.line4)
            binding.city.setText(address.city)
            binding.pincode.setText(address.pincode?.toString())
            binding.landmark.setText(address.landmark)
            binding.state.setText(address.state)
            binding.defaultCheckbox.isChecked = ValueUtils.toBoolean(address.isDefault)
            binding.defaultCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                onDefaultCheckedChanged(buttonView, isChecked)
            }
        }
    }

    /**
     * Any toggle, including unchecking, enables Save whether or not the fields are filled.
     */
    private fun onDefaultCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        binding.saveButton.setClickable(true)
        binding.saveButton.isEnabled = true
        binding.saveButton.setBackgroundResource(R.drawable.rounded_blue_corner_bg)
    }

    private fun showStatePicker() {
        overViewCourse.states?.let {
            val sheetView =
                layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
            bottomSheetDialog = BottomSheetDialog(this)
            val rvStates = sheetView.findViewById<RecyclerView>(R.id.rv_country)
            val closeIcon = sheetView.findViewById<ImageView>(co.valmera.fec.R.id.iv_close)
            val bottomButton = sheetView.findViewById<Button>(co.valmera.fec.R.id.btn_bottom)
            val cbSetDef = sheetView.findViewById<CheckBox>(R.id.cb_set_def)
            // Both are hidden so that the sheet only lists states, and a pick takes effect at
            // once.
            cbSetDef.visibility = View.GONE
            bottomButton.visibility = View.GONE
            val statePickerAdapter =
                StatePickerAdapter(it, it, null, object : StatePickerAdapter.StateClickListener {
                    override fun onStateClick(countryResponse: GetOverviewModel.States) {
                        // Stores the picked state and shows its name in the field; the request
                        // reads the state from the field text.
                        selectedState = countryResponse
                        binding.state.setText(countryResponse.name)
                        // A pick reruns the field check, and in edit mode it always enables Save.
                        onAddressFieldsChanged()
                        editAddress?.let {
                            binding.saveButton.setClickable(true)
                            binding.saveButton.isEnabled = true
                            binding.saveButton.setBackgroundResource(R.drawable.rounded_blue_corner_bg)
                        }
                        // The sheet closes after each pick.
                        bottomSheetDialog?.dismiss()
                    }

                })
            rvStates.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            rvStates.adapter = statePickerAdapter
            closeIcon.setOnClickListener { onCloseDialogClicked(it) }
            bottomSheetDialog?.setContentView(sheetView)
        }
    }

    private fun onCloseDialogClicked(view: View) {
        bottomSheetDialog?.dismiss()
    }

    // Opens the state sheet fully expanded
    private fun onStateDialogShow(dialog: DialogInterface) {
        // The cast assumes this listener is only attached to bottomSheetDialog, which is a
        // BottomSheetDialog.
        val d = dialog as BottomSheetDialog
        val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // If the sheet container is not found, behavior is null and the sheet keeps its default
        // height.
        val behavior = bottomSheet?.let { BottomSheetBehavior.from(it) }
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
