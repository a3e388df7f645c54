/*
 * Lists the phone's own contacts so that tapping one sends an invite by mobile number. onCreate
 * points the adapter at contactList and asks ContactPermissionHelper to check READ_CONTACTS. The
 * helper may request the permission, whose answer reaches handlePermissionResult, or report
 * denial, which closes the screen. Loading builds the contact list, keeps only type 0 entries,
 * refills contactList in place, refreshes the list and shows the letter side bar.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.IPermissionEnum.PERMISSION;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.activity.AbsPersonListActivity;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ContactPermissionHelper;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ContactAdapter;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 本地通讯录联系人列表
 */
public class GroupLocalContactActivity extends AbsPersonListActivity<Contact> implements ContactAdapter.ContactButtonInterceptor {

	private ContactPermissionHelper localContactHelper;
	/**
	 * The one list shared with the adapter; it is cleared and refilled in place, never replaced,
	 * so the adapter keeps seeing it.
	 */
	private ArrayList<Contact> contactList = new ArrayList<Contact>();

	@Override
	protected int getHeaderCount() {
		return 0;
	}
	
	@Override
	protected void onItemSelected(AbsModel item) {
		 // Routes taps to onContactItemClick, which is empty here and can be overridden.
		 onContactItemClick((Contact)item);
	}

	protected void onContactItemClick(Contact contact) {

	}

	@Override
	protected void initTopbar(Topbar topbar) {
		topbar.setTitleFlags("", true, false, false);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View leftView) {

			}

			@Override
			public void onRightClick(View rightView) {

				// Hides the soft keyboard using the window token of the controller's view 9002
				// before closing.
				inputMethodManager.hideSoftInputFromWindow(
						controller.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View right2View) {
			}
		});
	}

	@Override
	public boolean handlePermissionResult(int requestCode, PERMISSION[] requestPermissions,
			boolean[] permissionsGranted){
		// Acts only when the parent did not handle the result, and looks at the first requested
		// permission and its grant alone; returns true in every case.
		if(!super.handlePermissionResult(requestCode, requestPermissions, permissionsGranted)){
			if(requestPermissions[0] == PERMISSION.READ_CONTACTS){
				if(permissionsGranted[0]){
					loadLocalContacts();
				}
			}
		}
		return true;
	}

	@Override
	protected PersonAdapter<Contact> createAdapter() {
		ArrayList<Contact> dataList= getDataList();
		if (dataList==null) {
			dataList=new ArrayList<Contact>();
		}
		 return new ContactAdapter<Contact>(context, dataList);
	}

	@Override
	protected ArrayList<Contact> getDataList() {
		// Sorts contactList in place through interceptDataChange before handing it out, so every
		// fetch of the data list re-sorts.
		interceptDataChange(contactList);
		return contactList;
	}


	@Override
	protected void initData() {
		
	}

	@Override
	protected void setAdapterToList() {
		super.setAdapterToList();
		((ContactAdapter<?>) adapter)
				.setClickListener(new ContactAdapter.ContactClickListener() {

					@Override
					public void onContactClick(BaseContact contact) {
						// An invite is sent only when isDeviceSupported returns false; otherwise
						// the tap does nothing. The request carries the contact's mobile and the
						// current latitude and longitude.
						if(!BaseApplication
								.getInstance().isDeviceSupported(context)){
							showWaiting();
							GroupApi.sendInviteByMobile(null, contact.getMobile(), null, null, "", LocationHelper.getLatitude(context), LocationHelper.getLongitude(context), new RoomApi.ResponseCallback() {
								@Override
								public void onSuccess(Object tag, JSONObject jsonObject) {
									// Both outcomes close the waiting dialog opened by
									// showWaiting.
									dismissLoadingDialog();
									LogToast.showToast(context, "");
								}

								@Override
								public void onFailure(Object tag, String err) {
									dismissLoadingDialog();
									LogToast.showToast(context, err);
								}
							});

						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that an adapter the parent created already exists; if
		// adapter is still null, nothing is bound here.
		bindContactAdapter();
		localContactHelper = new ContactPermissionHelper(context);
		bindViews();
	}

	private void bindContactAdapter() {
		if (adapter != null) {
			adapter.setItems(contactList);
		}
	}

	private void loadLocalContacts() {
		// Builds the device contact list, with the account's group contacts map keyed by Long
		// passed in alongside.
		HashMap<Long, CloudContact> rmap = ContactController.loadGroupContacts(context, BaseApplication.getInstance().getAccountId());
		ArrayList<Contact> listcontacts = ContactController.buildContactList(
				this.context,
				BaseApplication.getInstance().getAccountId(), rmap,
				true);
		// Drops non-person entries before copying into the shared list; a null or empty result
		// leaves the list empty.
		filterPersonContacts(listcontacts);
		contactList.clear();
		if (listcontacts != null && !listcontacts.isEmpty()) {
			contactList.addAll(listcontacts);
		}
		refreshList();
		showContactList();
	}
	
	private void showContactList() {
		getSideBar().setVisibility(View.VISIBLE);
		// Rebuilds the side bar's letter index from the current list, so it must come after the
		// refill.
		getSideBar().setLetterIndex(null, PinyinUtil.getLetterIndexMap(contactList));
	}
	
	/**
	 * The parameter shadows the field, so this filters the newly built list, not contactList.
	 * Removing at i and stepping back keeps the scan aligned: for types [0,1,0], index 1 is
	 * removed, i returns to 0, then index 1 checks the former third entry.
	 */
	private void filterPersonContacts(ArrayList<Contact> contactList) {
		if (contactList != null) {
			for (int i = 0; i < contactList.size(); i++) {
				Contact contact = contactList.get(i);
				if (contact.getContactType() != 0) {
					contactList.remove(i--);
				} 
			}
		}
	}
	public void bindViews() {
		// onRequestPermission asks for READ_CONTACTS; the answer arrives in
		// handlePermissionResult, which loads the contacts if it was granted.
		localContactHelper.checkPermission(new ContactPermissionHelper.Callback() {

			@Override
			public void onRequestPermission() {
				requestPermissionsDefault(new PERMISSION[]{PERMISSION.READ_CONTACTS});
			}

			@Override
			public void onDenied() {
				finish();
			}
		});
	}

	@Override
	public boolean interceptButton(ViewHolder vh, BaseContact contact, TextView buttonView) {
		return false;
	}

	public boolean interceptCheckBox(ViewHolder vh, Contact contact, CheckBox buttonView){
		return false;
	}

	public boolean interceptImage(ViewHolder vh, Contact contact, ImageView userhead){
		// Every avatar gets the loading color as a plain image, and returning true reports the
		// image as handled.
		userhead.setImageResource(R.color.img_loading_color);
		return true;
	}

	public boolean interceptText(ViewHolder vh, Contact contact, TextView textView) {
		return false;
	}

	/**
	 * Shows a letter header on the first row and wherever the top character changes, e.g. Adam,
	 * Alice, Bob gives A, hidden, B. Checking position 0 first keeps lastContact from being read
	 * on the first row.
	 */
	public boolean interceptSectionText(ViewHolder vh, Contact contact, Contact lastContact, TextView sectionView) {
		sectionView.setVisibility(View.VISIBLE);
		if ((vh.getPosition() == 0 || (Character.compare(lastContact.getTopChar(), contact.getTopChar()) != 0))) {
			sectionView.setText(contact.getTopChar()+"");
		}else{
			sectionView.setVisibility(View.GONE);
		}
		return true;
	}

	public boolean interceptTailImage(ViewHolder vh, Contact contact, ImageView userhead) {
		return false;
	}

	@Override
	public ArrayList<String> hasSearchText(){
		return null;
	}

	@Override
	public boolean interceptDataChange(ArrayList list) {
		// Sorts the field rather than the passed list, and returns false.
		ContactController.sortContacts(contactList);
		return false;
	}
}
