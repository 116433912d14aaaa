/*
 * Provides a screenless in-app billing front end driven by intent extras: req_type selects the
 * request and item_id the product. onCreate hides every widget and finishes at once if req_type is
 * empty, or if a purchase request lacks an item id. Otherwise it starts the billing helper's
 * setup, whose outcome goes to BillingSetupListener. listPurchases and queryItemPrice call
 * billingService directly and return flat string lists, while purchases and inventory queries go
 * through iabHelper and its listeners. onActivityResult hands results to the helper, and onDestroy
 * releases the helper and the service binding.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inapp.billing.service.InAppBillingService;
import com.inapp.billing.service.util.BillingHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingMainActivity extends Activity implements View.OnClickListener{
    
    /**
     * Values expected in the req_type extra. Only REQ_PURCHASE_ITEM is checked here, and it
     * requires an item_id.
     */
    public static final String REQ_PURCHASE_ITEM = "REQ_PURCHASE_ITEM";
    public static final String REQ_OWNED_ITEM_LIST = "REQ_OWNED_ITEM_LIST";
    public static final String REQ_PRICE_OF_ITEM = "REQ_PRICE_OF_ITEM";
    
    /**
     * Status words that open the list returned by queryItemPrice.
     */
    public static final String RES_ITEM_AVAILABLE = "item_available";
    public static final String RES_ITEM_UNAVAILABLE = "item_unavailable";
    public static final String RES_ITEM_UNKNOWN = "item_unknown";
    
    BillingHelper iabHelper;
    InAppBillingService billingService;
    
    String tag = "BillingMainActivity";
    ArrayList<String> ownedItems = new ArrayList<String>(); 
    ArrayList<String> priceItems = new ArrayList<String>(); 
    
    String frSku = "fr_11";
    String nsSku02 = "ns_02";
    String nsSku01 = "ns_01";
    
    private Button purchaseButton = null;
    private Button purchaseListButton = null;
    TextView purchasedText = null;
    
    private Button queryOwnedButton = null;
    private TextView ownedText = null;
    
    String requestType = "";
    String requestedItemId = "";
    
    Handler handler = new BillingMessageHandler(this);
    BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishListener(this);
    BillingHelper.OnPurchaseFinishedListener ownedListener = new PurchaseDetailsListener(this);
	BillingHelper.QueryInventoryFinishedListener ownedItemsListener = new OwnedItemsQueryListener(this);
	
    ServiceConnection serviceConnection = new BillingServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_main);
        purchasedText = (TextView)findViewById(R.id.textViewPurchased);
        purchaseButton = (Button)findViewById(R.id.buttonPurchase);
        purchaseListButton = (Button)findViewById(R.id.buttonPurchaseList);
        purchaseButton.setOnClickListener(this);
        purchaseListButton.setOnClickListener(this);
        
        queryOwnedButton = (Button)findViewById(R.id.buttonQueryOwnedItems);
        ownedText = (TextView)findViewById(R.id.textViewOwned);
        queryOwnedButton.setOnClickListener(this);
        
        purchaseButton.setVisibility(View.INVISIBLE);
        purchaseListButton.setVisibility(View.INVISIBLE);
        queryOwnedButton.setVisibility(View.INVISIBLE);
        purchasedText.setVisibility(View.INVISIBLE);
        ownedText.setVisibility(View.INVISIBLE);
        
        // Either extra may be null. TextUtils.isEmpty treats null as empty, so a missing req_type
        // finishes the activity before compareTo is reached.
        requestType = getIntent().getStringExtra("req_type");
        requestedItemId = getIntent().getStringExtra("item_id");
        if(TextUtils.isEmpty(requestType)) {
        	finish();
		}
        else if(requestType.compareTo(REQ_PURCHASE_ITEM) ==0 &&
        		TextUtils.isEmpty(requestedItemId)){
			finish();
		}
        else {
        	iabHelper = new BillingHelper(this, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        	iabHelper.startSetup(new BillingSetupListener(this));	
		}
    }
    
    
    @Override
    public void onBackPressed() {
    	// Back navigation is disabled on this screen
	}
    
    
    public void purchaseListClicked(View v) 
    {
    	queryOwnedItems();
    }
    
    /**
     * Results go to ownedItemsListener rather than back to the caller.
     */
    private void queryOwnedItems(){
		iabHelper.queryInventory(ownedItemsListener);
	}
    
    /**
     * Returns "time|sku" strings for each owned item whose purchase data has a purchaseTime, in
     * descending string order, and shows the raw data in ownedText. The list is empty when the
     * service is missing, the call throws or the response code isn't 0.
     */
    public ArrayList<String> listPurchases()
    {
    	ArrayList<String> flatPurchases = new ArrayList<String>();
    	flatPurchases.clear();
    	
    	if (billingService == null) {
    		ownedText.setText("service disconnected");
		}
    	else
    	{
    		try {
    			//API Version, Pkg Name, PT, CT
				Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
				// A non-zero code leaves ownedText unchanged and returns the empty list.
				int response = ownedItems.getInt("RESPONSE_CODE");
				
				if (response == 0) {
					ArrayList<String> ownedSkus = 
							ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList = 
							ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>  signatureList = 
							ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
					String continuationToken = 
							ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					
					String purchases = "initial";
					
					// With a zero response, the loop expects purchase data and SKU lists of equal
					// length. Signatures are optional and default to an empty entry.
					for(int i=0;i<purchaseDataList.size();++i){
						String purchaseData = purchaseDataList.get(i);
						String signature = "";
						if(signatureList!=null)
							signature = signatureList.get(i);
						
						String sku = "";
						String time = "";
						if(sku != null)
						{
							sku = ownedSkus.get(i);
							// A parse failure or a missing purchaseTime leaves time empty. That
							// item is then left out of the returned list but still appears in the
							// displayed text.
							try {
								JSONObject o = new JSONObject(purchaseData);
								time = o.getString("purchaseTime");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						if(!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(time)){
							String flatData =time + "|" + sku;
							// Insertion sort, descending: the entry goes before the first existing
							// one it compares greater than, otherwise at the end. With ["200|b",
							// "100|a"], "150|c" is not greater than "200|b" but is greater than
							// "100|a", so it lands at index 1. The comparison is lexicographic, so
							// times with different digit counts don't sort numerically.
							int idx = -1;
							for(int ii=0;ii<flatPurchases.size(); ++ii){
								if (flatData.compareTo(flatPurchases.get(ii)) > 0)
								{
									idx = ii;
									break;
								}
							}
							if(idx == -1){
								flatPurchases.add(flatData);
							}
							else {
								flatPurchases.add(idx, flatData);
							}
						}
						// The display text gains one "(data|signature|sku)" group per item after
						// its fixed prefix.
						purchases = purchases.concat("("+purchaseData+"|"+signature+"|"+sku+")");
					}
					ownedText.setText(purchases);
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
				ownedText.setText("RemoteException : "+e.getMessage());
			}
    	}
    	
    	return flatPurchases;
    }
    
    /**
     * Returns [status, itemId, price]. Status is RES_ITEM_AVAILABLE with the reported price when
     * the details list holds itemId, RES_ITEM_UNAVAILABLE for response 4, and RES_ITEM_UNKNOWN
     * with an empty price otherwise, including after a RemoteException. Without a service the list
     * holds only [RES_ITEM_UNKNOWN, itemId].
     */
    public ArrayList<String> queryItemPrice(String itemId) {
    	String priceOfItem = "";
    	String isPurchasable = RES_ITEM_UNKNOWN;
    	
    	ArrayList<String> priceTable = new ArrayList<String>();
		priceTable.clear();
		if (billingService == null) {
			ownedText.setText("service disconnected");
			priceTable.add(RES_ITEM_UNKNOWN);
			priceTable.add(itemId);
			Log.i("Billing","queryPriceOfItem()"+"service disconnected");
		} 
		else 
		{
			ArrayList<String> itemList = new ArrayList<String>();
			itemList.add(itemId);
			
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", itemList);
			Bundle skuDetails = new Bundle();
			try {
				//API Versoin, Pkg Name, PT
				skuDetails = billingService.getItemDetails(3, getPackageName(), "inapp", querySkus);
				if(skuDetails !=null)
				{
					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						// Only an entry whose productId equals itemId sets the result. Entries
						// that fail to parse are skipped.
						for (String thisResponse : responseList) {
							try {
								JSONObject object = new JSONObject(thisResponse);
								String sku = object.getString("productId");
								String price = object.getString("price");
								if (sku.equals(itemId)) {
									isPurchasable = RES_ITEM_AVAILABLE;
									priceOfItem = price;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (response == 4) {
						isPurchasable = RES_ITEM_UNAVAILABLE;
					}
				}
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			priceTable.add(isPurchasable);
			priceTable.add(itemId);
			priceTable.add(priceOfItem);
		}
		
		return priceTable;
	}
    
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException for a connection that isn't bound, and
		// catching it lets teardown finish. Nulling iabHelper makes later onActivityResult calls
		// skip the helper.
		try {
			if (iabHelper != null)
				iabHelper.dispose();
			iabHelper = null;
			if (billingService != null)
				unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (iabHelper != null) {
			// The helper returns false for request codes it didn't start, and those go to the
			// default handling. When iabHelper is null, nothing runs, not even super.
			if (!iabHelper.handleActivityResult( requestCode, resultCode, data)) {
				// not handled by the billing helper
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(tag, "onActivityResult handled by IABUtil.");
			}
		}
	}
    
    @Override
	public void onClick(View v) {
		if (purchaseButton.getId() == v.getId())
		{
			// Request code 10001 routes the purchase result through onActivityResult to the
			// helper, which then calls purchaseFinishedListener. The developer payload is empty.
			iabHelper.launchPurchaseFlow(this, frSku, 10001, purchaseFinishedListener, "");
		}
		else if (purchaseListButton.getId() == v.getId())
		{
			queryOwnedItems();
		}
		else if (queryOwnedButton.getId() == v.getId())
		{
			listPurchases();
		}
	}

}
