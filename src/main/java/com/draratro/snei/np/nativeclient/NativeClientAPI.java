package com.draratro.snei.np.nativeclient;

import com.draratro.snei.np.nativeclient.api.APIBase;
import com.draratro.snei.np.nativeclient.api.AcceptEula;
import com.draratro.snei.np.nativeclient.api.ActivationType;
import com.draratro.snei.np.nativeclient.api.AddCartItem;
import com.draratro.snei.np.nativeclient.api.Authenticate;
import com.draratro.snei.np.nativeclient.api.AuthenticateMasterAccount;
import com.draratro.snei.np.nativeclient.api.BindAccount;
import com.draratro.snei.np.nativeclient.api.CancelSubscription;
import com.draratro.snei.np.nativeclient.api.ChangeSubscription;
import com.draratro.snei.np.nativeclient.api.CheckAccountEula;
import com.draratro.snei.np.nativeclient.api.ClearCartItems;
import com.draratro.snei.np.nativeclient.api.ConsoleType;
import com.draratro.snei.np.nativeclient.api.CreateGuestSession;
import com.draratro.snei.np.nativeclient.api.CreateSession;
import com.draratro.snei.np.nativeclient.api.CreateSessionByExpiredTicket;
import com.draratro.snei.np.nativeclient.api.CreateSessionByTicket;
import com.draratro.snei.np.nativeclient.api.DeleteSession;
import com.draratro.snei.np.nativeclient.api.DeregisterDevice;
import com.draratro.snei.np.nativeclient.api.DoTopupFromCreditCard;
import com.draratro.snei.np.nativeclient.api.DoTopupFromEdy;
import com.draratro.snei.np.nativeclient.api.EsnDuid;
import com.draratro.snei.np.nativeclient.api.GetAccountEntitlementState;
import com.draratro.snei.np.nativeclient.api.GetAccountServiceDetail;
import com.draratro.snei.np.nativeclient.api.GetAccountServices;
import com.draratro.snei.np.nativeclient.api.GetAccountSubscriptions;
import com.draratro.snei.np.nativeclient.api.GetActivationCode;
import com.draratro.snei.np.nativeclient.api.GetAddressFromPostalCode;
import com.draratro.snei.np.nativeclient.api.GetBillingAddress;
import com.draratro.snei.np.nativeclient.api.GetBillingInfo;
import com.draratro.snei.np.nativeclient.api.GetCartItems;
import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.GetConsoleActivationStatus;
import com.draratro.snei.np.nativeclient.api.GetCreditCardInfo;
import com.draratro.snei.np.nativeclient.api.GetDrmContentInfo;
import com.draratro.snei.np.nativeclient.api.GetEncryptedPassword;
import com.draratro.snei.np.nativeclient.api.GetMasterBillingInfo;
import com.draratro.snei.np.nativeclient.api.GetMasterResidentialAddress;
import com.draratro.snei.np.nativeclient.api.GetName;
import com.draratro.snei.np.nativeclient.api.GetOptIn;
import com.draratro.snei.np.nativeclient.api.GetPaymentMethods;
import com.draratro.snei.np.nativeclient.api.GetPivotsForProduct;
import com.draratro.snei.np.nativeclient.api.GetProductIds;
import com.draratro.snei.np.nativeclient.api.GetProductInfo;
import com.draratro.snei.np.nativeclient.api.GetProductInfoList;
import com.draratro.snei.np.nativeclient.api.GetProductsForPivots;
import com.draratro.snei.np.nativeclient.api.GetProvinces;
import com.draratro.snei.np.nativeclient.api.GetRecommendedProducts;
import com.draratro.snei.np.nativeclient.api.GetResidentialAddress;
import com.draratro.snei.np.nativeclient.api.GetRewardInfo;
import com.draratro.snei.np.nativeclient.api.GetSecurityQuestions;
import com.draratro.snei.np.nativeclient.api.GetSkuInfoList;
import com.draratro.snei.np.nativeclient.api.GetSupportedCountries;
import com.draratro.snei.np.nativeclient.api.GetTransactionDetail;
import com.draratro.snei.np.nativeclient.api.GetTransactionHistory;
import com.draratro.snei.np.nativeclient.api.GetUsersFromConsoleID;
import com.draratro.snei.np.nativeclient.api.GetWalletInfo;
import com.draratro.snei.np.nativeclient.api.GetWalletOptions;
import com.draratro.snei.np.nativeclient.api.PostEventLog;
import com.draratro.snei.np.nativeclient.api.Purchase;
import com.draratro.snei.np.nativeclient.api.PurchasePreview;
import com.draratro.snei.np.nativeclient.api.RegisterCreditCardInfo;
import com.draratro.snei.np.nativeclient.api.RegisterDevice;
import com.draratro.snei.np.nativeclient.api.RemoveCartItem;
import com.draratro.snei.np.nativeclient.api.RemovePaymentInfo;
import com.draratro.snei.np.nativeclient.api.ResetAccountPassword;
import com.draratro.snei.np.nativeclient.api.ResetSubAccountPassword;
import com.draratro.snei.np.nativeclient.api.ReverifyBillingInfo;
import com.draratro.snei.np.nativeclient.api.SearchProducts;
import com.draratro.snei.np.nativeclient.api.SendConsentEmail;
import com.draratro.snei.np.nativeclient.api.SendPasswordResetEmail;
import com.draratro.snei.np.nativeclient.api.SendResultOfTopupFromEdy;
import com.draratro.snei.np.nativeclient.api.SetAccountCredentials;
import com.draratro.snei.np.nativeclient.api.SetAccountLanguage;
import com.draratro.snei.np.nativeclient.api.SetLoginId;
import com.draratro.snei.np.nativeclient.api.SetName;
import com.draratro.snei.np.nativeclient.api.SetOnlineId;
import com.draratro.snei.np.nativeclient.api.SetOptIn;
import com.draratro.snei.np.nativeclient.api.SetRRN;
import com.draratro.snei.np.nativeclient.api.SetResidentialAddress;
import com.draratro.snei.np.nativeclient.api.SetSecurityQuestion;
import com.draratro.snei.np.nativeclient.api.SetSubAccountControls;
import com.draratro.snei.np.nativeclient.api.SetWalletOptions;
import com.draratro.snei.np.nativeclient.api.StartRegistration;
import com.draratro.snei.np.nativeclient.api.SubmitRegistration;
import com.draratro.snei.np.nativeclient.api.SubmitUpgrade;
import com.draratro.snei.np.nativeclient.api.UpdatePassword;
import com.draratro.snei.np.nativeclient.api.UseEntitlement;
import com.draratro.snei.np.nativeclient.api.VerifyBillingInfo;
import com.draratro.snei.np.nativeclient.api.VerifyDoB;
import com.draratro.snei.np.nativeclient.api.VerifyMasterBillingInfo;
import com.draratro.snei.np.nativeclient.api.VerifyOnlineId;
import com.draratro.snei.np.nativeclient.api.VerifySecurityAnswer;
import com.draratro.snei.np.nativeclient.api.VoucherRedemption;
import com.draratro.snei.np.nativeclient.api.VoucherRedemptionPreview;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;

/**
 * This is the API method class.
 * These methods are static.
 * 
 */
public class NativeClientAPI {

	/**
	 * createSession
	 * 
	 * This is a general end-user authorization API.
	 * 
	 * @param  client			NativeClient
	 * @param  version		    The version
	 * @param  loginName		Login name
	 * @param  password			Password
	 * @param  consoleId		Console Id
	 * @return CreateSession
	 * @throws NativeClientException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 */
	static public CreateSession createSession(
			NativeClient client,
			String version,
			String loginName,
			String password,
			String consoleId
			) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		// Delegates with a null serviceEntity. The five-argument form therefore behaves exactly
		// like the six-argument one called with null; how a missing service entity is treated is
		// up to CreateSession.
		return createSession(client, version, loginName, password, consoleId, null);
	}
	
	/**
	 * createSession
	 * 
	 * This is a general end-user authorization API.
	 * 
	 * @param  client			NativeClient
	 * @param  version		    The version
	 * @param  loginName		Login name
	 * @param  password			Password
	 * @param  consoleId		Console Id
	 * @param  serviceEntity	Service entity (Optional)
	 * @return CreateSession
	 * @throws NativeClientException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 */
	static public CreateSession createSession(
			NativeClient client,
			String version,
			String loginName,
			String password,
			String consoleId,
			String serviceEntity
			) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		 
		// The banner is written before the request object exists. It appears in the debug log even
		// when construction or execute fails afterwards.
		printDebug(client, 
				"[ createSession ] "
				+ "--------------------------------------------------------------------------\n");
		
		// A fresh request object is built for every call and is the value returned. Callers read
		// results from that instance, and this class holds no state between calls. The same order
		// holds in every wrapper below: banner, construct, set parameters, execute, print, return.
		CreateSession api = new CreateSession(client);
		// Parameters must be set before execute runs. Setting them after execute could not affect
		// a request that has already been made.
		api.setParams(version, loginName, password, consoleId, serviceEntity);
		// If execute throws, printResult is skipped and nothing is returned. The caller gets only
		// the exception, one of the five types declared on this method.
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public DeleteSession deleteSession(
			NativeClient client
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
	 
		printDebug(client, 
				"[ deleteSession ] "
				+ "--------------------------------------------------------------------------\n");
		DeleteSession api = new DeleteSession(client);
		// No setParams call comes before execute. The request is sent with only the client it was
		// built from.
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param categoryId
	 * @param startPosition
	 * @param maxCountOfResults
	 * @param type
	 * @param rewardId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetCategoryContents getCategoryContents(
			NativeClient client,
			String categoryId,
			String startPosition,
			String maxCountOfResults,
			String type,
			String rewardId ) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		 
		printDebug(client, 
				"[ getCategoryContents ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetCategoryContents api = new GetCategoryContents(client);
		// categoryId and the paging values are all Strings. rewardId is last and may be the null
		// that the deprecated overload supplies.
		api.setParams(categoryId, startPosition, maxCountOfResults, type, rewardId);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param productId
	 * @param storeTypeId
	 * @param rewardId
	 * @return GetProductInfo
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public GetProductInfo getProductInfo(
			NativeClient client,
			String productId,
			String storeTypeId,
			String rewardId
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ getProductInfo ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetProductInfo api = new GetProductInfo(client);
		// productId, storeTypeId and rewardId are passed in this order as Strings.
		api.setParams(productId, storeTypeId, rewardId);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * Returns the executed GetRecommendedProducts. All five values, including the paging start and
	 * count, are Strings in the order product, store type, start, count, recommendation type.
	 */
	static public GetRecommendedProducts getRecommendedProducts(
			NativeClient client,
			String productId,
			String storeType,
			String startPosition,
			String maxCount,
			String recommendationType
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ getRecommendedProducts] "
				+ "--------------------------------------------------------------------------\n");
		
		GetRecommendedProducts api = new GetRecommendedProducts(client);
		api.setParams(productId, storeType, startPosition, maxCount, recommendationType);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 *  addCartItem
	 *	
	 * @param client
	 * @param skuId
	 * @param rewardIds
	 * @return AddCartItem
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public AddCartItem addCartItem(
			NativeClient client,
			String skuId,
			String rewardIds
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		// Both addCartItem overloads write the same "[ addCartItems ]" banner, so the log does not
		// show which identifier form was used.
		printDebug(client, 
				"[ addCartItems ] "
				+ "--------------------------------------------------------------------------\n");
		
		AddCartItem api = new AddCartItem(client);
		// Two Strings select the SKU form of setParams. The overload below, with three Strings,
		// selects the content-plus-store form. Because every argument is a String, the argument
		// count alone decides which kind of identifier the request is built from.
		api.setParams(skuId, rewardIds);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 *  addCartItem
	 *	
	 * @param client
	 * @param contentId
	 * @param storeTypeId
	 * @param rewardIds
	 * @return AddCartItem
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public AddCartItem addCartItem(
			NativeClient client,
			String contentId,
			String storeTypeId,
			String rewardIds
	) throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException  {
		
		printDebug(client, 
				"[ addCartItems ] "
				+ "--------------------------------------------------------------------------\n");
		
		AddCartItem api = new AddCartItem(client);
		// The three Strings here are contentId, storeTypeId and rewardIds. Leaving out storeTypeId
		// at a call site still compiles, but it lands on the SKU overload above, which treats the
		// content id as a SKU id.
		api.setParams(contentId, storeTypeId, rewardIds);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * This is an API to clear a cart.
	 * 
	 * @param  client
	 * @return ClearCartItems
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public ClearCartItems clearCartItems( NativeClient client ) throws 
					NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
		printDebug(client, 
				"[ clearCartItems ] "
				+ "--------------------------------------------------------------------------\n");
		
		ClearCartItems api = new ClearCartItems(client);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * This is an API to delete the specific product from a cart.
	 * 
	 * @param client
	 * @param contentId
	 * @return RemoveCartItem
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public RemoveCartItem removeCartItem( 
					NativeClient client,
					String contentId
					) throws NativeClientException, 
							NativeServerException, 
							UndefinedServerException, 
							NativeInputException, 
							HttpResponseException  {
		
		printDebug(client, 
				"[ removeCartItem ] "
				+ "--------------------------------------------------------------------------\n");
		
		RemoveCartItem api = new RemoveCartItem(client);
		// Removes by contentId alone. The SKU form used by addCartItem has no matching remove
		// here.
		api.setParams(contentId );
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 *  This is an API to refer to the contents in a cart.
	 *  
	 * @param  client
	 * @return GetCartItems
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public GetCartItems getCartItems( NativeClient client ) throws 
					NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
		printDebug(client, 
				"[ getCartItems ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetCartItems api = new GetCartItems(client);
		api.execute();
		printResult(api);
		return api;
	}	
	
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws HttpResponseException
	 * @throws NativeInputException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws NativeClientException
	 */
	static public GetProvinces getProvinces( NativeClient client ) 
			throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ getProvinces ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetProvinces api = new GetProvinces(client);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param paymentType
	 * @return
	 * @throws HttpResponseException
	 * @throws NativeInputException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws NativeClientException
	 */
	static public GetPaymentMethods getPaymentMethods( NativeClient client, String paymentType ) 
			throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ getPaymentMethods ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetPaymentMethods api = new GetPaymentMethods(client);
				// paymentType is passed through unchanged and may be null.
				api.setParams(paymentType );
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws HttpResponseException
	 * @throws NativeInputException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws NativeClientException
	 */
	static public GetBillingAddress getBillingAddress( NativeClient client) 
			throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ getBillingAddress ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetBillingAddress api = new GetBillingAddress(client);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	
	/**
	 * 
	 * @param client
	 * @param postalCode
	 * @return
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public GetAddressFromPostalCode getAddressFromPostalCode( 
			NativeClient client,
			String postalCode ) 
					throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ getAddressFromPostalCode ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetAddressFromPostalCode api = new GetAddressFromPostalCode(client);
				// postalCode is passed through as given. Nothing here checks its format.
				api.setParams(postalCode);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 	This is the API which registers credit card information.
	 * 
	 * @param client
	 * @param paymentMethodId
	 * @param cardHolderName
	 * @param creditCardNumber
	 * @param startYear
	 * @param startMonth
	 * @param expireYear
	 * @param expireMonth
	 * @param securityCode
	 * @param address1
	 * @param address2
	 * @param address3
	 * @param city
	 * @param province
	 * @param postalCode
	 * @param issueNumber
	 * @return
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public RegisterCreditCardInfo registerCreditCardInfo( 
			NativeClient client, 
			String paymentMethodId, 
			String cardHolderName,
			String creditCardNumber,
			String startYear,
			String startMonth, 
			String expireYear,
			String expireMonth,
			String securityCode,
			String address1,
			String address2,
			String address3,
			String city,
			String province,
			String postalCode,
			String issueNumber
	) 		throws 
				NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ registerCreditCardInfo ] "
				+ "--------------------------------------------------------------------------\n");
		
		RegisterCreditCardInfo api = new RegisterCreditCardInfo(client);
		// All fifteen values are Strings passed by position, and the order must match
		// RegisterCreditCardInfo.setParams exactly. Swapping startYear and expireYear, for
		// example, compiles and sends each in the other's field. Nothing here validates or trims
		// any of them.
		api.setParams(
				paymentMethodId,
				cardHolderName,
				creditCardNumber,
				startYear,
				startMonth, 
				expireYear,
				expireMonth,
				securityCode,
				address1,
				address2,
				address3,
				city,
				province,
				postalCode,
				issueNumber
		);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public GetCreditCardInfo getCreditCardInfo(
			NativeClient client
			) 	throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {				
				printDebug(client, 
						"[ getCreditCardInfo ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetCreditCardInfo api = new GetCreditCardInfo(client);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param password
	 * @param quickPurchase
	 * @param autoDepositFlag
	 * @return
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public PurchasePreview purchasePreview(
			NativeClient client, 
			String password,
			String quickPurchase,
			String autoDepositFlag)
			throws NativeClientException,
			NativeServerException, 
			UndefinedServerException,
			NativeInputException, 
			HttpResponseException  {		
			printDebug(client, 
					"[ purchasePreview ] "
					+ "--------------------------------------------------------------------------\n");
			PurchasePreview api = new PurchasePreview(client);
			// This three-argument setParams carries no PIN. purchasePreviewWithPin builds the same
			// request type through a four-argument form with the password set to null.
			api.setParams(password,quickPurchase, autoDepositFlag);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param pin
	 * @param quickPurchase
	 * @param autoDepositFlag
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public PurchasePreview purchasePreviewWithPin(
			NativeClient client, 
			String pin,
			String quickPurchase,
			String autoDepositFlag)			
		throws NativeClientException,
		NativeServerException, 
		UndefinedServerException,
		NativeInputException, 
		HttpResponseException  {
		// Writes the same "[ purchasePreview ]" banner as purchasePreview. The debug log alone
		// does not show whether the password or the PIN variant ran.
		printDebug(client, 
				"[ purchasePreview ] "
				+ "--------------------------------------------------------------------------\n");
		PurchasePreview api = new PurchasePreview(client);
		// The PIN path passes null as the password and the PIN as a fourth argument. This call
		// therefore resolves to the four-argument setParams, not the three-argument one used by
		// purchasePreview. The request carries a PIN and no password.
		api.setParams(null, quickPurchase, autoDepositFlag, pin);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param password
	 * @param quickPurchase
	 * @param titleId
	 * @param autoDepositFlag
	 * @return
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public Purchase purchase(
			NativeClient client, 
			String password,
			String quickPurchase,
			String titleId,
			String autoDepositFlag
	)					throws NativeClientException, 
						NativeServerException, 
						UndefinedServerException, 
						NativeInputException, 
						HttpResponseException  {
		printDebug(client, 
				"[ purchase ] "
				+ "--------------------------------------------------------------------------\n");
		Purchase api = new Purchase(client);
		// This four-argument setParams carries no PIN. The six-argument overload and
		// purchaseWithPin both use the five-argument form instead.
		api.setParams(password,quickPurchase,titleId, autoDepositFlag);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * Passes both password and PIN through unchanged. purchaseWithPin is this same call with the
	 * password forced to null. Parameter order here is password, quickPurchase, titleId,
	 * autoDepositFlag, pin, while purchaseWithPin takes pin first. The two therefore cannot be
	 * swapped by position, even though every value is a String.
	 */
	static public Purchase purchase(
			NativeClient client, 
			String password,
			String quickPurchase,
			String titleId,
			String autoDepositFlag,
			String pin
	)					throws NativeClientException, 
						NativeServerException, 
						UndefinedServerException, 
						NativeInputException, 
						HttpResponseException  {
		printDebug(client,
				"[ purchase ] "
						+ "--------------------------------------------------------------------------\n");
		Purchase api = new Purchase(client);
		api.setParams(password,quickPurchase,titleId, autoDepositFlag, pin);
		api.execute();
		printResult(api);
		return api;
	}

	/**
	 * 
	 * @param client
	 * @param pin
	 * @param quickPurchase
	 * @param titleId
	 * @param autoDepositFlag
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public Purchase purchaseWithPin(
			NativeClient client,
		    String pin,
			String quickPurchase,
			String titleId,
			String autoDepositFlag)			
		throws NativeClientException,
		NativeServerException, 
		UndefinedServerException,
		NativeInputException, 
		HttpResponseException  {		
		// All three purchase entry points write the same "[ purchase ]" banner. The log line does
		// not tell which overload, or which of password and PIN, was used.
		printDebug(client, 
				"[ purchase ] "
						+ "--------------------------------------------------------------------------\n");
		
		Purchase api = new Purchase(client);
		// Passes null for the password and the PIN last. That lands on the same five-argument
		// setParams as the six-argument purchase overload, with only the PIN filled in.
		api.setParams(null,quickPurchase,titleId, autoDepositFlag, pin);
		api.execute();
		printResult(api);
		return api;
	}
	

	
	/**
	 * WalletのDoTopupからCreditCard決済を使用します
	 * @param client
	 * @param topupAmount
	 * @return DoTopupFromCreditCard
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public DoTopupFromCreditCard doTopupFromCreditCard( 
			NativeClient client,
			int topupAmount
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ doTopupFromCreditCard ] "
				+ "--------------------------------------------------------------------------\n");
		
		DoTopupFromCreditCard api = new DoTopupFromCreditCard(client);
		// The amount is a primitive int, so it can never be null and cannot be left out. Nothing
		// here checks for zero, negative or very large values before the request is built.
		api.setParams(topupAmount);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/** 
	 * This API's purpose is to get the information for the wallet of the specified user.
	 * 
	 * @param client
	 * @return GetWalletInfo
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	static public GetWalletInfo getWalletInfo( 
			NativeClient client
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ getWalletInfo ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetWalletInfo api = new GetWalletInfo(client);
		api.execute();
		printResult(api);
		return api;		
	}
	
	
	/**
	 * 
	 * @param client
	 * @param categoryId
	 * @param startPosition
	 * @param maxCountOfResults
	 * @param type
	 * @return GetCategoryContents
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	@Deprecated
	static public GetCategoryContents getCategoryContents(
			NativeClient client,
			String categoryId,
			String startPosition,
			String maxCountOfResults,			
			String type) 
					throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
		printDebug(client, 
				"[ getCategoryContents ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetCategoryContents api = new GetCategoryContents(client);
		// Fills rewardId with null. This deprecated overload is therefore equivalent to the
		// five-argument getCategoryContents called with a null rewardId. Both build the same
		// request type and write the same banner.
		api.setParams(categoryId, startPosition, maxCountOfResults, type, null);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 *  
	 * @param client
	 * @param skuIds
	 * @param titleId
	 * @param serviceId
	 * @param startPosition
	 * @param maxCountOfResults
	 * @param type
	 * @return GetDrmContentInfo
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 */
	@Deprecated
	static public GetDrmContentInfo getDrmContentInfo (
			NativeClient client,
			String skuIds,
			String titleId,
			String serviceId,
			String startPosition,
			String maxCountOfResults,
			String type
	) 		throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ getDrmContentInfo ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetDrmContentInfo api = new GetDrmContentInfo(client);
		// This is the six-value form. The two overloads below keep these six positions and add
		// values only at the end, so the first six arguments mean the same thing in all three.
		api.setParams(
				skuIds,
				titleId,
				serviceId,
				startPosition,
				maxCountOfResults,
				type);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * Non-deprecated form of getDrmContentInfo with reward ids. It builds the same request type
	 * and writes the same banner as the other two overloads.
	 */
	static public GetDrmContentInfo getDrmContentInfo (
			NativeClient client,
			String skuIds,
			String titleId,
			String serviceId,
			String startPosition,
			String maxCountOfResults,
			String type,
			String rewardIds
	) 		throws NativeClientException,
			NativeServerException,
			UndefinedServerException,
			NativeInputException,
			HttpResponseException  {

		printDebug(client,
				"[ getDrmContentInfo ] "
				+ "--------------------------------------------------------------------------\n");

		GetDrmContentInfo api = new GetDrmContentInfo(client);
		// Adds rewardIds as a seventh String after type. It is otherwise identical to the
		// deprecated six-value overload.
		api.setParams(
				skuIds,
				titleId,
				serviceId,
				startPosition,
				maxCountOfResults,
				type,
				rewardIds);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * Widest getDrmContentInfo form. Callers that do not need sorting or filtering can use the
	 * seven-value overload above.
	 */
	static public GetDrmContentInfo getDrmContentInfo (
			NativeClient client,
			String skuIds,
			String titleId,
			String serviceId,
			String startPosition,
			String maxCountOfResults,
			String type,
			String rewardIds,
			String autoDownloadFlag,
			String sortType,
			String drmFilterCriteria
	) 		throws NativeClientException,
				NativeServerException,
				UndefinedServerException,
				NativeInputException,
				HttpResponseException  {
	
			printDebug(client,
					"[ getDrmContentInfo ] "
					+ "--------------------------------------------------------------------------\n");
	
			GetDrmContentInfo api = new GetDrmContentInfo(client);
			// Keeps the first seven positions of the overload above and appends autoDownloadFlag,
			// sortType and drmFilterCriteria. All ten are Strings, so a value in the wrong slot
			// still compiles.
			api.setParams(
					skuIds,
					titleId,
					serviceId,
					startPosition,
					maxCountOfResults,
					type,
					rewardIds,
					autoDownloadFlag,
					sortType,
					drmFilterCriteria
				);
			api.execute();
			printResult(api);
			return api;
	}
	

	/**
	 * 
	 * @param client
	 * @param voucherCd1
	 * @param voucherCd2
	 * @param voucherCd3
	 * @return
	 * @throws NativeClientException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 */
	static public VoucherRedemptionPreview voucherRedemptionPreview(
			NativeClient client,
			String voucherCd1,
			String voucherCd2,
			String voucherCd3
	) 		throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException  {
		
		printDebug(client, 
				"[ voucherRedemptionPreview ] "
				+ "--------------------------------------------------------------------------\n");
		
		VoucherRedemptionPreview api = new VoucherRedemptionPreview(client);
		// The voucher code comes in as three separate parts, passed in order. The preview takes no
		// autoDepositFlag; voucherRedemption adds it as a fourth value.
		api.setParams(voucherCd1, voucherCd2, voucherCd3);
		api.execute();
		printResult(api);
		return api;
	
	}
	
		
	/**
	 * 
	 * @param client
	 * @param voucherCd1
	 * @param voucherCd2
	 * @param voucherCd3
	 * @param autoDepositFlag
	 * @return
	 * @throws NativeClientException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 */
	static public VoucherRedemption voucherRedemption(
			NativeClient client,
			String voucherCd1,
			String voucherCd2,
			String voucherCd3,
			String autoDepositFlag
	) 		throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ voucherRedemption ] "
						+ "--------------------------------------------------------------------------\n");
		
				VoucherRedemption api = new VoucherRedemption(client);
				// The same three code parts as voucherRedemptionPreview, followed by
				// autoDepositFlag.
				api.setParams(voucherCd1, voucherCd2, voucherCd3,autoDepositFlag);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param amount
	 * @return
	 * @throws HttpResponseException
	 * @throws NativeInputException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws NativeClientException
	 */
	static public DoTopupFromEdy doTopupFromEdy(
			NativeClient client,
			int amount
	) throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ doTopupFromEdy ] "
						+ "--------------------------------------------------------------------------\n");
		
				DoTopupFromEdy api = new DoTopupFromEdy(client);
				// Like doTopupFromCreditCard, the amount is a primitive int that cannot be null.
				// It goes to the request unchecked, so zero and negative values reach
				// DoTopupFromEdy as given.
				api.setParams( amount );
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param transactionId
	 * @param responseCode
	 * @return
	 * @throws HttpResponseException
	 * @throws NativeInputException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws NativeClientException
	 */
	static public SendResultOfTopupFromEdy sendResultOfTopupFromEdy(
			NativeClient client,
			String transactionId,
			String responseCode
	) throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException  {
		
				printDebug(client, 
						"[ sendResultOfTopupFromEdy ] "
						+ "--------------------------------------------------------------------------\n");
		
				SendResultOfTopupFromEdy api = new SendResultOfTopupFromEdy(client);
				// Both values are Strings passed in this order. Swapping transactionId and
				// responseCode compiles without warning.
				api.setParams( transactionId, responseCode );
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param storeType
	 * @param startPosition
	 * @param maxCountOfResults
	 * @param queryKey
	 * @param queryValue
	 * @param contentSortMethod
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SearchProducts searchProducts(
			NativeClient client, 
			String storeType, 
			String startPosition, 
			String maxCountOfResults, 
			String queryKey,
			String queryValue,
			String contentSortMethod
	) 	throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		printDebug(client, 
				"[ searchProducts ] "
				+ "--------------------------------------------------------------------------\n");
		
		
		SearchProducts api = new SearchProducts(client);
		// Paging values and the query pair are all Strings, and the order must match
		// SearchProducts.setParams. queryKey comes before queryValue, and the sort method is last.
		api.setParams( 
				storeType, 
				startPosition, 
				maxCountOfResults, 
				queryKey,
				queryValue,
				contentSortMethod );
		api.execute();
		printResult(api);
		return api;
	}	
	
	
	/**
	 * 
	 * @param client
	 * @param eventType
	 * @param id
	 * @param url
	 * @param storeType
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public PostEventLog postEventLog(
			NativeClient client, 
			String eventType,
			String id,
			String url,
			String storeType
	) 	throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		printDebug(client, 
				"[ postEventLog ] "
				+ "--------------------------------------------------------------------------\n");
		
		
		PostEventLog api = new PostEventLog(client);
		// eventType, id, url and storeType are all Strings, passed in this order unchanged.
		api.setParams( 
				eventType, 
				id, 
				url, 
				storeType );
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @return GetSupportedCountries
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetSupportedCountries getSupportedCountries(
			NativeClient client,
			String version
	) 	throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
				printDebug(client, 
						"[ getSupportedCountries ] "
						+ "--------------------------------------------------------------------------\n");
		
				GetSupportedCountries api = new GetSupportedCountries(client);
				// Sends exactly the version it is given. The one-argument overload below fixes it
				// to "16".
				api.setParams(version);
				api.execute();
				printResult(api);
				return api;		
	}
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetSupportedCountries getSupportedCountries(
			NativeClient client
	) 	throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {

			// A call without a version always sends the literal "16". Changing the literal changes
			// every caller of this overload at once. A caller that needs another value must use
			// the two-argument form above.
			return getSupportedCountries(client, "16");

	}	
	
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param consoleId
	 * @param country
	 * @param language
	 * @param yob
	 * @param mob
	 * @param dob
	 * @return StartRegistration
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public StartRegistration startRegistration(
			NativeClient client,
			String version,
			String consoleId,
			String country,
			String language,
			String yob,
			String mob,
			String dob
	) 	throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
	
			printDebug(client, 
					"[ startRegistration ] "
					+ "--------------------------------------------------------------------------\n");
		
			StartRegistration api = new StartRegistration(client);
			// Date of birth comes in as three Strings, year, month and day, after country and
			// language. createGuestSession takes the same values but moves consoleId from second
			// place to the end.
			api.setParams(version, consoleId, country, language, yob, mob, dob);
			api.execute();
			printResult(api);
			return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @return GetSecurityQuestions
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetSecurityQuestions getSecurityQuestions( NativeClient client) 
			throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
	
			printDebug(client, 
					"[ getSecurityQuestions ] "
					+ "--------------------------------------------------------------------------\n");
		
			GetSecurityQuestions api = new GetSecurityQuestions(client);
			// Calls the empty setParams before execute. Some other wrappers with no inputs, such
			// as getProvinces and the cart readers, skip setParams altogether, so do not add or
			// remove the call here without checking the request class.
			api.setParams();
			api.execute();
			printResult(api);
			return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param password
	 * @param securityQuestion
	 * @param securityAnswer
	 * @return SetAccountCredentials
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetAccountCredentials setAccountCredentials( 
		NativeClient client, 
		String loginName,
		String password,
		String securityQuestion,
		String securityAnswer) 
	throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException {
		
		printDebug(client, 
				"[ setAccountCredentials ] "
				+ "--------------------------------------------------------------------------\n");

		SetAccountCredentials api = new SetAccountCredentials(client);		
		// Credentials and the security question and answer are set in one request, in this order.
		// Swapping question and answer compiles.
		api.setParams(loginName, password, securityQuestion, securityAnswer);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param onlineId
	 * @return SetOnlineId
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetOnlineId setOnlineId( 
			NativeClient client, 
			String onlineId
	) 	throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
				printDebug(client, 
						"[ setOnlineId ] "
						+ "--------------------------------------------------------------------------\n");
				
				SetOnlineId api = new SetOnlineId(client);
				// onlineId is the only input.
				api.setParams(onlineId);
				api.execute();
				printResult(api);
				return api;
	}

	
	/**
	 * 
	 * @param client
	 * @param firstName
	 * @param lastName
	 * @param firstNameASCII
	 * @param lastNameASCII
	 * @param gender
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetName setName(
			NativeClient client,
			String firstName, 
			String lastName, 
			String firstNameASCII, 
			String lastNameASCII, 
			String gender
	) 	throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
		printDebug(client, 
				"[ setName ] "
				+ "--------------------------------------------------------------------------\n");

		SetName api = new SetName(client);
		// Local-script and ASCII names are both passed, first name before last name in each pair.
		// gender is last.
		api.setParams(firstName, lastName,  firstNameASCII,  lastNameASCII, gender);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param streetAddress1
	 * @param streetAddress2
	 * @param streetAddress3
	 * @param city
	 * @param province
	 * @param postalCode
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetResidentialAddress setResidentialAddress(
			NativeClient client,  
			String streetAddress1,
			String streetAddress2,
			String streetAddress3,
			String city,
			String province,
			String postalCode
	) throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
			
			printDebug(client, 
					"[ setResidentialAddress ] "
					+ "--------------------------------------------------------------------------\n");
			SetResidentialAddress api = new SetResidentialAddress(client);
			// Three street lines come first, then city, province and postal code, matching the
			// address order in the card registration calls.
			api.setParams( streetAddress1,
					streetAddress2, 
					streetAddress3,				
					city,
					province,
					postalCode);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param sceiOptinFlag
	 * @param affiliatesOptinFlag
	 * @return SetOptIn
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetOptIn setOptIn( 
			NativeClient client, 
			String sceiOptinFlag,
			String affiliatesOptinFlag
	) 	throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
			
				printDebug(client, 
						"[ setOptIn ] "
						+ "--------------------------------------------------------------------------\n");
				
				SetOptIn api = new SetOptIn(client);
				// The two opt-in flags are Strings, the first before the affiliates flag. Swapping
				// them compiles.
				api.setParams(sceiOptinFlag, affiliatesOptinFlag);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @return SubmitRegistration
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SubmitRegistration submitRegistration( NativeClient client ) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ submitRegistration ] "
						+ "--------------------------------------------------------------------------\n");
				
				SubmitRegistration api = new SubmitRegistration(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param loginName
	 * @param password
	 * @param consoleId
	 * @return Authenticate
	 * @throws NativeClientException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 */
	static public Authenticate authenticate( NativeClient client,
			String version,
			String loginName,
			String password,
			String consoleId 
	) throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
		// Delegates with a null serviceEntity, so this form and the six-argument authenticate
		// given null produce the same request.
		return authenticate(client, version, loginName, password, consoleId, null);

	}
	
	
	/**
	 * Six-argument form. The five-argument authenticate reaches here with serviceEntity set to
	 * null.
	 */
	static public Authenticate authenticate( NativeClient client,
			String version,
			String loginName,
			String password,
			String consoleId,
			String serviceEntity
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ authenticate ] "
						+ "--------------------------------------------------------------------------\n");
				
				Authenticate api = new Authenticate(client);
				api.setParams(version, loginName, password, consoleId, serviceEntity);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetName getName( NativeClient client) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ getName ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetName api = new GetName(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param loginName
	 * @param password
	 * @param consoleId
	 * @return BindAccount
	 * @throws NativeClientException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 */
	static public BindAccount bindAccount( 
			NativeClient client,
			String version,
			String loginName,
			String password,
			String consoleId 
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
		// Delegates with a null serviceEntity. Both bindAccount forms build the same BindAccount
		// request and write the same banner.
		return bindAccount(client, version, loginName, password, consoleId, null);
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param loginName
	 * @param password
	 * @param consoleId
	 * @param serviceEntity
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public BindAccount bindAccount( 
			NativeClient client,
			String version,
			String loginName,
			String password,
			String consoleId,
			String serviceEntity
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ bindAccount ] "
						+ "--------------------------------------------------------------------------\n");
				
				BindAccount api = new BindAccount(client);
				// Six-argument form. The five-argument bindAccount reaches here with a null
				// serviceEntity.
				api.setParams(version, loginName, password, consoleId, serviceEntity);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param loginName
	 * @param password
	 * @param consoleId
	 * @param domainName
	 * @return
	 * @throws NativeClientException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 */
	static public RegisterDevice registerDevice( NativeClient client ,
			String version,
			String loginName,
			String password,
			String consoleId,
			String domainName
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ registerDevice ] "
						+ "--------------------------------------------------------------------------\n");
				
				RegisterDevice api = new RegisterDevice(client);
				// registerDevice and deregisterDevice take the same five values in the same order.
				// Switching a call from one to the other compiles and performs the opposite
				// action.
				api.setParams(version, loginName, password, consoleId, domainName);
				api.execute();
				printResult(api);
				return api;		
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param loginName
	 * @param password
	 * @param consoleId
	 * @param domainName
	 * @return
	 * @throws NativeClientException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 * @throws NativeInputException 
	 * @throws HttpResponseException 
	 */
	static public DeregisterDevice deregisterDevice( NativeClient client , 
			String version,
			String loginName,
			String password,
			String consoleId,
			String domainName
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ deregisterDevice ] "
						+ "--------------------------------------------------------------------------\n");
				
				DeregisterDevice api = new DeregisterDevice(client);
				// Parameter list is identical to registerDevice. Only the request type differs.
				api.setParams(version, loginName, password, consoleId, domainName);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @return SetLoginId
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetLoginId setLoginId(
			NativeClient client, 
			String loginName
	) throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
				printDebug(client, 
						"[ setLoginId ] "
						+ "--------------------------------------------------------------------------\n");
				
				SetLoginId api = new SetLoginId(client);
				// Sets the login id from loginName. Only that one value is sent.
				api.setParams(loginName);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param password
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public UpdatePassword updatePassword(
			NativeClient client, 
			String password
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ updatePassword ] "
						+ "--------------------------------------------------------------------------\n");
				
				UpdatePassword api = new UpdatePassword(client);
				// Only the new password is sent. Nothing here asks for the current one.
				api.setParams(password);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param fromYear
	 * @param fromMonth
	 * @param fromDay
	 * @param toYear
	 * @param toMonth
	 * @param toDay
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	@Deprecated
	static public GetTransactionHistory getTransactionHistory(
			NativeClient client,
			String loginName,
			String fromYear,
			String fromMonth,
			String fromDay,
			String toYear,
			String toMonth,
			String toDay
	) throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
				printDebug(client, 
						"[ getTransactionHistory ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetTransactionHistory api = new GetTransactionHistory(client);
				// Dates go in as six String parts, from year, month, day and then to year, month,
				// day. They are passed unchecked, so a from date after the to date reaches the
				// request as given.
				api.setParams(loginName, fromYear, fromMonth, fromDay, toYear, toMonth, toDay);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * This nine-value form is the deprecated overload above plus a trailing timezone. The other
	 * history overloads keep the same first eight positions.
	 */
	static public GetTransactionHistory getTransactionHistory(
			NativeClient client,
			String loginName,
			String fromYear,
			String fromMonth,
			String fromDay,
			String toYear,
			String toMonth,
			String toDay,
			String timezone
	) throws NativeClientException,
			NativeServerException,
			UndefinedServerException,
			NativeInputException,
			HttpResponseException {

			printDebug(client,
					"[ getTransactionHistory ] "
					+ "--------------------------------------------------------------------------\n");

			GetTransactionHistory api = new GetTransactionHistory(client);
			// Same positions as the deprecated form, with timezone added last.
			api.setParams(loginName, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, timezone);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param fromYear
	 * @param fromMonth
	 * @param fromDay
	 * @param toYear
	 * @param toMonth
	 * @param toDay
	 * @param timezone
	 * @param transactionFilterCriteria
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetTransactionHistory getTransactionHistory(
			NativeClient client,
			String loginName,
			String fromYear,
			String fromMonth,
			String fromDay,
			String toYear,
			String toMonth,
			String toDay,
			String timezone,
			String transactionFilterCriteria
	) throws NativeClientException,
					NativeServerException,
					UndefinedServerException,
					NativeInputException,
					HttpResponseException {

			printDebug(client,
					"[ getTransactionHistory ] "
					+ "--------------------------------------------------------------------------\n");

			GetTransactionHistory api = new GetTransactionHistory(client);
			// Adds transactionFilterCriteria after timezone. The first nine positions are
			// unchanged from the overload above.
			api.setParams(loginName, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, timezone, transactionFilterCriteria);
			api.execute();
			printResult(api);
			return api;
	}
	

	
	/**
	 * 
	 * @param client
	 * @param transactionId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetTransactionDetail getTransactionDetail(
			NativeClient client,
			String transactionId
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ getTransactionDetail ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetTransactionDetail api = new GetTransactionDetail(client);
				// transactionId is the only input, passed unchanged.
				api.setParams(transactionId);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	
	/**
	 * 
	 * @param client
	 * @param handle
	 * @return VerifyOnlineId
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public VerifyOnlineId verifyOnlineId(
			NativeClient client, 
			String handle
	) throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
				printDebug(client, 
						"[ verifyOnlineId ] "
						+ "--------------------------------------------------------------------------\n");
				
				VerifyOnlineId api = new VerifyOnlineId(client);
				// handle is passed as given.
				api.setParams(handle);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param startPosition
	 * @param maxCountOfResults
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetAccountServices getAccountServices(
			NativeClient client, 
			int startPosition,
			int maxCountOfResults
	) throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
				printDebug(client, 
						"[ getAccountServices ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetAccountServices api = new GetAccountServices(client);
				// Paging values are ints on this path, while getAccountSubscriptions and
				// getAccountEntitlementState take them as Strings. Callers here cannot pass null
				// to mean "unset", and no range check happens before setParams.
				api.setParams(startPosition, maxCountOfResults );
				api.execute();
				printResult(api);
				return api;
	}
		
	
	/**
	 * 
	 * @param client
	 * @param serviceId
	 * @param startPosition
	 * @param maxCountOfResults
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetAccountServiceDetail getAccountServiceDetail(
			NativeClient client,
			String serviceId,
			int startPosition,
			int maxCountOfResults
	) throws NativeClientException,
			NativeServerException,
			UndefinedServerException,
			NativeInputException,
			HttpResponseException {

			printDebug(client,
					"[ getAccountServices ] "
					+ "--------------------------------------------------------------------------\n");

			GetAccountServiceDetail api = new GetAccountServiceDetail(client);
			// Paging values are ints, as in getAccountServices. serviceId is the only input that
			// can be null.
			api.setParams(serviceId, startPosition, maxCountOfResults );
			api.execute();
			printResult(api);
			return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public RemovePaymentInfo removePaymentInfo(
			NativeClient client
	) throws NativeClientException,
				NativeServerException,
				UndefinedServerException,
				NativeInputException,
				HttpResponseException {
		
			printDebug(client,
					"[ removePaymentInfo ] "
					+ "--------------------------------------------------------------------------\n");
					
			RemovePaymentInfo api = new RemovePaymentInfo(client);
			api.setParams();
			api.execute();
			printResult(api);
			return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetOptIn getOptIn( NativeClient client) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ getOptIn ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetOptIn api = new GetOptIn(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param serviceId
	 * @param startPosition
	 * @param maxCountOfResults
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetAccountSubscriptions getAccountSubscriptions(
			NativeClient client,
			String serviceId,
			String startPosition,
			String maxCountOfResults
	) 		throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
				printDebug(client, 
						"[ getAccountSubscriptions ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetAccountSubscriptions api = new GetAccountSubscriptions(client);
				// serviceId and the paging values are all Strings, so null can be passed for any
				// of them.
				api.setParams(serviceId, startPosition, maxCountOfResults);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param skuId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public ChangeSubscription changeSubscription(
			NativeClient client, 
			String skuId
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ changeSubscriptions ] "
						+ "--------------------------------------------------------------------------\n");
				
				ChangeSubscription api = new ChangeSubscription(client);
				// A single skuId selects the target subscription. cancelSubscription takes the
				// same single value.
				api.setParams(skuId);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetWalletOptions getWalletOptions( NativeClient client) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ getWalletOptions ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetWalletOptions api = new GetWalletOptions(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	

	/**
	 * 
	 * @param client
	 * @param autoDepositFlag
	 * @param commercePasswordFlag
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetWalletOptions setWalletOptions( 
			NativeClient client,
			String autoDepositFlag,
			String commercePasswordFlag 
	) 		throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
				printDebug(client, 
						"[ setWalletOptions ] "
						+ "--------------------------------------------------------------------------\n");
				
				SetWalletOptions api = new SetWalletOptions(client );
				// autoDepositFlag and commercePasswordFlag are Strings in this order. Nothing here
				// converts them to booleans.
				api.setParams(autoDepositFlag, commercePasswordFlag);
				api.execute();
				printResult(api);
				return api;
	}
	

	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetEncryptedPassword getEncryptedPassword( NativeClient client) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ getEncryptedPassword ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetEncryptedPassword api = new GetEncryptedPassword(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param koreanId1
	 * @param koreanId2
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetRRN setRRN(
			NativeClient client, 
			String koreanId1,
			String koreanId2
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ setRRN ] "
						+ "--------------------------------------------------------------------------\n");
				
				SetRRN api = new SetRRN(client);
				// The two identifier parts are passed in order as separate Strings, never joined
				// here.
				api.setParams(koreanId1, koreanId2);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param yob
	 * @param mob
	 * @param dob
	 * @param version
	 * @param consoleId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public VerifyDoB verifyDoB(
			NativeClient client, 
			String loginName,
			int yob,
			int mob,
			int dob,
			String version,
			String consoleId	
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
			printDebug(client, 
					"[ verifyDoB] "
					+ "--------------------------------------------------------------------------\n");
			
			VerifyDoB api = new VerifyDoB(client);
			// Year, month and day of birth are ints here, while startRegistration and
			// createGuestSession take them as Strings. Callers must convert, and null is not
			// possible. loginName comes first and version and consoleId come last, unlike the
			// registration calls where version leads.
			api.setParams(loginName, yob, mob, dob, version, consoleId);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param country
	 * @param language
	 * @param yob
	 * @param mob
	 * @param dob
	 * @param consoleId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public CreateGuestSession createGuestSession( NativeClient client,
			String version,
			String country,
			String language,
			String yob,
			String mob,
			String dob,
			String consoleId
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ createGuestSession ] "
						+ "--------------------------------------------------------------------------\n");
				
				CreateGuestSession api = new CreateGuestSession(client);
				// consoleId is last here but second in startRegistration. All seven values are
				// Strings, so reusing one argument list for the other compiles and misplaces
				// values.
				api.setParams(version, country, language, yob, mob, dob, consoleId);
				api.execute();
				printResult(api);
				return api;
	}

	/**
	 * 
	 * @param client
	 * @param question
	 * @param answer
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	@Deprecated
	static public VerifySecurityAnswer verifySecurityAnswer(
			NativeClient client, 
			String question,
			String answer 
	) 	throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
			
			printDebug(client, 
				"[ verifySecurityAnswer ] "
				+ "--------------------------------------------------------------------------\n");
			
			VerifySecurityAnswer api = new VerifySecurityAnswer(client);
			// Deprecated. The question and answer are passed in that order as given.
			api.setParams(question, answer);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param password
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public ResetAccountPassword resetAccountPassword(
			NativeClient client, 
			String password
	) 		throws NativeClientException, 
					NativeServerException, 
					UndefinedServerException, 
					NativeInputException, 
					HttpResponseException {
		
			printDebug(client, 
				"[ resetAccountPassword] "
				+ "--------------------------------------------------------------------------\n");
			
			ResetAccountPassword api = new ResetAccountPassword(client);
			api.setParams(password);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param password
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public ResetSubAccountPassword resetSubAccountPassword(
			NativeClient client, 
			String loginName,
			String password
	) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
	
		printDebug(client, 
			"[ resetSubAccountPassword] "
			+ "--------------------------------------------------------------------------\n");
		
		ResetSubAccountPassword api = new ResetSubAccountPassword(client);
		// loginName before password, both Strings. The single-argument resetAccountPassword takes
		// only the password.
		api.setParams(loginName, password);
		api.execute();
		printResult(api);
		return api;
	}

	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetConsoleActivationStatus getConsoleActivationStatus( NativeClient client) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ getConsoleActivationStatus ] "
						+ "--------------------------------------------------------------------------\n");
				
				GetConsoleActivationStatus api = new GetConsoleActivationStatus(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param subAccountId
	 * @param withRating
	 * @param withChat
	 * @param withSearch
	 * @param spendingLimitFlag
	 * @param spendingLimit
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetSubAccountControls setSubAccountControls(
			NativeClient client, 
			String subAccountId,
			boolean withRating,
			boolean withChat,
			boolean withSearch,
			boolean spendingLimitFlag,
			String spendingLimit
	) 		throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
				printDebug(client,
						"[ SetSubAccountControls ] "
						+ "--------------------------------------------------------------------------\n");
				
				SetSubAccountControls api = new SetSubAccountControls(client);
				// The four flags are primitive booleans in the order rating, chat, search,
				// spending-limit flag; swapping two of them compiles without warning.
				// spendingLimit stays a String and is passed whatever the flag's value, because
				// nothing here ties the two together.
				api.setParams(subAccountId, withRating,withChat,withSearch,spendingLimitFlag,spendingLimit);
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SendConsentEmail sendConsentEmail( NativeClient client ) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ sendConsentEmail ] "
						+ "--------------------------------------------------------------------------\n");
				
				SendConsentEmail api = new SendConsentEmail(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param paymentMethodId
	 * @param holderName
	 * @param cardNumber
	 * @param startYear
	 * @param startMonth
	 * @param expireYear
	 * @param expireMonth
	 * @param securityCode
	 * @param address1
	 * @param address2
	 * @param address3
	 * @param city
	 * @param province
	 * @param postalCode
	 * @param issueNumber
	 * @param save
	 * @return
	 * @throws UndefinedServerException 
	 * @throws NativeServerException 
	 * @throws NativeClientException 
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 */
	static public VerifyMasterBillingInfo verifyMasterBillingInfo( 
			NativeClient client,
			String paymentMethodId,
			String holderName,
			String cardNumber,
			String startYear,
			String startMonth,
			String expireYear,
			String expireMonth,
			String securityCode,
			String address1,
			String address2,
			String address3,
			String city,
			String province,
			String postalCode,
			String issueNumber,
			boolean save
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
				printDebug(client, 
						"[ verifyMasterBillingInfo ] "
						+ "--------------------------------------------------------------------------\n");
				
				VerifyMasterBillingInfo api = new VerifyMasterBillingInfo(client);
				// Same positional rule as registerCreditCardInfo: fifteen Strings in the same
				// order, holderName and cardNumber in the places of cardHolderName and
				// creditCardNumber. A trailing primitive save flag follows, and it cannot be null.
				api.setParams( 
						paymentMethodId,
						holderName,
						cardNumber,
						startYear,
						startMonth,
						expireYear,
						expireMonth,
						securityCode,
						address1,
						address2,
						address3,
						city,
						province,
						postalCode,
						issueNumber, 
						save);
				api.execute();
				printResult(api);
				return api;
	}

	/**
	 * 
	 * @param client
	 * @param yearFrom
	 * @param monthFrom
	 * @param yearTo
	 * @param monthTo
	 * @param securityCode
	 * @param issueNumber
	 * @return
	 * @throws NativeClientException 
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 */
	static public ReverifyBillingInfo reverifyBillingInfo( 
			NativeClient client,
			String yearFrom,
			String monthFrom,
			String yearTo,
			String monthTo,
			String securityCode,
			String issueNumber
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
				printDebug(client, 
						"[ reverifyBillingInfo ] "
						+ "------------------------------------------------------------------------------" + "\n");
				
				ReverifyBillingInfo api = new ReverifyBillingInfo(client);
				// Six positional Strings. The from year and month come before the to year and
				// month, then security code and issue number. verifyBillingInfo uses the same
				// order.
				api.setParams( yearFrom, monthFrom, yearTo, monthTo, securityCode, issueNumber );
				api.execute();
				printResult(api);
				return api;		
		}
	
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param password
	 * @return AuthenticateMasterAccount
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public AuthenticateMasterAccount authenticateMasterAccount( 
			NativeClient client, 
			String loginName,
			String password
	) throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException {
		
		// Delegates with a null serviceEntity. The three-argument form is the four-argument one
		// with that value left out.
		return authenticateMasterAccount(client, loginName, password, null);
	}
	
	
	/**
	 * 
	 * @param client
	 * @param loginName
	 * @param password
	 * @param serviceEntity
	 * @return AuthenticateMasterAccount
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public AuthenticateMasterAccount authenticateMasterAccount( 
			NativeClient client, 
			String loginName,
			String password,
			String serviceEntity
	) throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException {
		
		printDebug(client, 
				"[ authenticateMasterAccount ] "
				+ "--------------------------------------------------------------------------\n");
		
		AuthenticateMasterAccount api = new AuthenticateMasterAccount(client);
		// serviceEntity may be the null supplied by the three-argument overload.
		api.setParams( loginName, password, serviceEntity );
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param paymentType
	 * @return GetBillingInfo
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetBillingInfo getBillingInfo(
			NativeClient client, 
			String paymentType
	) 	throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException { 
	
		printDebug(client, 
				"[ getBillingInfo ] "
				+ "--------------------------------------------------------------------------\n");
	
		GetBillingInfo api = new GetBillingInfo(client);
		// Same single paymentType input as getMasterBillingInfo. The two differ only in request
		// type.
		api.setParams( paymentType );
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param paymentType
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetMasterBillingInfo getMasterBillingInfo(
			NativeClient client, 
			String paymentType
	) 	throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException { 
	
		printDebug(client, 
				"[ getMasterBillingInfo ] "
				+ "--------------------------------------------------------------------------\n");
	
		GetMasterBillingInfo api = new GetMasterBillingInfo(client);
		// Same paymentType input as getBillingInfo. Only the request type differs.
		api.setParams( paymentType );
		api.execute();
		printResult(api);
		return api;
	}
		
	/**
	 * 	Eulaへの同意
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public AcceptEula acceptEula(
			NativeClient client
	) 
		throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException { 
	

		printDebug(client, 
				"[ acceptEula ] "
				+ "--------------------------------------------------------------------------\n");
		
		AcceptEula api = new AcceptEula(client);
		// This overload skips setParams entirely, while the one below passes an account language.
		// Use that one when a language has to go with the request.
		api.execute();
		printResult(api);
		return api;

	}	
	

	/**
	 * Same as the one-argument acceptEula except that accountlanguage is set before execute. Both
	 * overloads write the same banner.
	 */
	static public AcceptEula acceptEula(
			NativeClient client, 
			String accountlanguage
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException { 
	
		printDebug(client, 
				"[ acceptEula ] "
				+ "--------------------------------------------------------------------------\n");
	
		AcceptEula api = new AcceptEula(client);
		api.setParams(accountlanguage);
		api.execute();
		printResult(api);
			return api;
	}
	
	/**
	 * 	This is an API to cancel subscription.
	 * 
	 * @param client
	 * @param skuId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public CancelSubscription cancelSubscription(
			NativeClient client, 
			String skuId 
	) 
		throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException { 
	
		printDebug(client, 
				"[ cancelSubscription ] "
				+ "--------------------------------------------------------------------------\n");
	
		CancelSubscription api = new CancelSubscription(client);
		// Same single-skuId input as changeSubscription. Only the request type differs.
		api.setParams(skuId);
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * 
	 * 	This is the API which gets the residential address of the master user.
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetMasterResidentialAddress getMasterResidentialAddress(
			NativeClient client
			
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException { 
	
		printDebug(client, 
				"[ getMasterResidentialAddress ] "
				+ "--------------------------------------------------------------------------\n");
	
		GetMasterResidentialAddress api = new GetMasterResidentialAddress(client);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * This api will return the residential address of the master user as well as of a subaccount user
	 * 
	 * @param client
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetResidentialAddress getResidentialAddress(
			NativeClient client
			
	) 
		throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException { 
	
		printDebug(client, 
				"[ getResidentialAddress ] "
				+ "--------------------------------------------------------------------------\n");
	
		GetResidentialAddress api = new GetResidentialAddress(client);
		api.execute();
			printResult(api);
			return api;
	}
	
	
	/**
	 * 	パスワードの問い合わせ
	 * This API sends a password reinitialization email to the notice address currently registered into the user account.
	 * 
	 * @param client
	 * @return SendPasswordResetEmail
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SendPasswordResetEmail sendPasswordResetEmail( NativeClient client) 
		throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException  {
		

		printDebug(client, 
				"[ sendPasswordResetEmail ] "
				+ "--------------------------------------------------------------------------\n");
		
		SendPasswordResetEmail api = new SendPasswordResetEmail(client);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	/**
	 * 
	 * @param client
	 * @param productIds
	 * @param storeType
	 * @param categoryId
	 * @return GetProductInfoList
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetProductInfoList getProductInfoList(
			NativeClient client,
			String productIds,
			String storeType,
			String categoryId
	) 
		throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException { 
	

		printDebug(client, 
				"[ getProductInfoList ] "
				+ "--------------------------------------------------------------------------\n");
		GetProductInfoList api = new GetProductInfoList(client);
		// productIds is one String passed through as given. Nothing here splits it or checks that
		// it is empty.
		api.setParams( productIds, storeType, categoryId );
		api.execute();
		printResult(api);
		return api;
		
	}
	
	
	/***
	 * To set security question
	 * @param client
	 * @param question
	 * @param answer
	 * @param storeType not used
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetSecurityQuestion setSecurityQuestion( 
			NativeClient client,
			String question,
			String answer,
			String storeType
	) 
		throws NativeClientException, 
		NativeServerException, 
		UndefinedServerException, 
		NativeInputException, 
		HttpResponseException { 
	
		printDebug(client, 
				"[ setSecurityQuestion ] "
				+ "--------------------------------------------------------------------------\n");
	
		SetSecurityQuestion api = new SetSecurityQuestion(client);
		// Only question and answer reach the request. Any storeType value, including null, has no
		// effect.
		api.setParams( question, answer);
		api.execute();
		printResult(api);
		return api;
	}
	
	
	
	
	/**
	 * 
	 * @param client
	 * @return SubmitUpgrade
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SubmitUpgrade submitUpgrade( NativeClient client ) 
			throws NativeClientException, NativeServerException, 
				UndefinedServerException, NativeInputException, 
				HttpResponseException {
		
				printDebug(client, 
						"[ submitUpgrade ] "
						+ "--------------------------------------------------------------------------\n");
				
				SubmitUpgrade api = new SubmitUpgrade(client);
				api.setParams();
				api.execute();
				printResult(api);
				return api;
	}
	
	
	
	/***
	 * 
	 * @param client
	 * @param contentId
	 * @param fileId
	 * @throws NativeInputException
	 * @throws NativeClientException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws HttpResponseException
	 */
	static public GetProductIds getProductIds ( 
			NativeClient client,
			String contentId,
			String fileId
			) throws NativeInputException, 
				NativeClientException, 
				UndefinedServerException, 
				NativeServerException, 
				HttpResponseException {
		
				printDebug(client, 
					"[ getProductIds ] "
					+ "--------------------------------------------------------------------------\n");

				GetProductIds api = new GetProductIds(client);
				// contentId before fileId, both Strings.
				api.setParams(contentId, fileId);
				api.execute();
				printResult(api);
				return api;
	}
	
	
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param ticket
	 * @param consoleId
	 * @param esn
	 * @param serviceEntity
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public CreateSessionByTicket createSessionByTicket( 
			NativeClient client,
			String version,
			String ticket,
			String consoleId,
			String esn,
			String serviceEntity
			) throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
			printDebug(client, 
				"[ createSessionByTicket ] "
				+ "--------------------------------------------------------------------------\n");
			
			CreateSessionByTicket api = new CreateSessionByTicket(client);
			// The last two arguments go in as esn, then serviceEntity.
			// createSessionByExpiredTicket takes them the other way round. Both are Strings, so
			// moving a call from one method to the other without reordering compiles and quietly
			// sends the wrong values.
			api.setParams(version, ticket, consoleId, esn,serviceEntity);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param esn
	 * @param consoleId
	 * @param consoleType
	 * @param activationType
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetUsersFromConsoleID getUsersFromConsoleID( 
			NativeClient client,
			String version,
			String esn,
			String consoleId,
			ConsoleType consoleType,
			ActivationType activationType
		 ) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
	
		
			printDebug(client, 
				"[ getUsersFromConsoleID ] "
				+ "--------------------------------------------------------------------------\n");
		
			
			GetUsersFromConsoleID api = new GetUsersFromConsoleID(client);
			// consoleType and activationType are typed parameters, unlike the Strings around them.
			// A mix-up between them and the String values is caught at compile time, which is not
			// true of version, esn and consoleId.
			api.setParams(version, esn, consoleId, consoleType, activationType );
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * 
	 * @param client
	 * @param version
	 * @param esn
	 * @param consoleId
	 * @param userToken
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetActivationCode getActivationCode( 
			NativeClient client,
			String version,
			String esn,
			String consoleId,
			String userToken
		) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
	
		printDebug(client, 
				"[ getActivationCode ] "
				+ "--------------------------------------------------------------------------\n");
	

		GetActivationCode api = new GetActivationCode(client);
		// version, esn, consoleId and userToken are all Strings passed in this order. esn comes
		// before consoleId here, as in getUsersFromConsoleID.
		api.setParams(version, esn, consoleId, userToken );
		api.execute();
		printResult(api);
		return api;
	}
	
	/**
	 * This form takes a SKU id and a boolean; the overload below takes a store type, a product id
	 * and a boolean. A call with one String always comes here, and a call with two Strings always
	 * goes there.
	 */
	static public GetPivotsForProduct getPivotsForProduct(
			NativeClient client,
			String skuId,
			boolean fullRank
		) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
		printDebug(client, 
				"[ getPivotsForProduct ] "
				+ "--------------------------------------------------------------------------\n");
	

		GetPivotsForProduct api = new GetPivotsForProduct(client);
		api.setParams(skuId, fullRank);
		api.execute();
		printResult(api);
		return api;	
	}
	
	
	/**
	 * 
	 * @param client
	 * @param storeType
	 * @param productId
	 * @param fullRank
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetPivotsForProduct getPivotsForProduct(
			NativeClient client,
			String storeType,
			String productId,
			boolean fullRank
		) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
		printDebug(client, 
				"[ getPivotsForProduct ] "
				+ "--------------------------------------------------------------------------\n");
		
		GetPivotsForProduct api = new GetPivotsForProduct(client);
		// Store type comes before product id. Both are Strings, so reversing them compiles and
		// sends each in the other's place.
		api.setParams(storeType, productId, fullRank);
		api.execute();
		printResult(api);
		return api;	
	}
	
	
	/**
	 * 
	 * @param client
	 * @param storeType
	 * @param pageMarker
	 * @param isPageForwarding
	 * @param maxCountOfResults
	 * @param pivotId
	 * @param sortId
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetProductsForPivots getProductsForPivots(
			NativeClient client,
			String storeType,
			String pageMarker,
			boolean isPageForwarding,
			String maxCountOfResults,
			String pivotId,
			String sortId
		) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
		printDebug(client, 
				"[ getProductsForPivots ] "
				+ "--------------------------------------------------------------------------\n");
		
		
		GetProductsForPivots api = new GetProductsForPivots(client);
		// pageMarker and isPageForwarding travel together. The boolean is primitive and always
		// sent, whether or not pageMarker is null. maxCountOfResults stays a String here.
		api.setParams(storeType , pageMarker, isPageForwarding, maxCountOfResults, pivotId, sortId);
		api.execute();
		printResult(api);
		return api;	
	}
	
	
	/**
	 * Fetches SKU information for one content id and returns the executed request object. It
	 * follows the same order as every other wrapper.
	 */
	static public GetSkuInfoList getSkuInfoList(
			NativeClient client,
			String contentId
		) throws NativeClientException, 
				NativeServerException, 
				UndefinedServerException, 
				NativeInputException, 
				HttpResponseException {
		
			printDebug(client, 
					"[ getActivationCode ] "
					+ "--------------------------------------------------------------------------\n");
		
		
			GetSkuInfoList api = new GetSkuInfoList(client);
			// contentId is the only input.
			api.setParams( contentId );
			api.execute();
			printResult(api);
			return api;	
	}
	
	
	
	
	
	/**
	 * 
	 * @param client
	 * @param rewardId
	 * @param startPosition
	 * @param maxCountOfResults
	 * @throws HttpResponseException
	 * @throws NativeInputException
	 * @throws UndefinedServerException
	 * @throws NativeServerException
	 * @throws NativeClientException
	 */
	
	static public GetRewardInfo getRewardInfo (
			NativeClient client,
			String rewardId,
			String startPosition,
			String maxCountOfResults
	) 	throws HttpResponseException, NativeInputException, 
					UndefinedServerException, NativeServerException, 
					NativeClientException 
	{
		
		printDebug(client, 
				"[ getActivationCode ] "
				+ "--------------------------------------------------------------------------\n");
	
	
		GetRewardInfo api = new GetRewardInfo(client);
		// The reward id comes first, then the two paging values, all Strings.
		api.setParams( rewardId, startPosition, maxCountOfResults );
		api.execute();
		printResult(api);
		return api;	
	}
	
	
	/**
	 * 
	 * @param client
	 * @param accountlanguage
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public SetAccountLanguage SetAccountLanguage(
			NativeClient client, 
			String accountlanguage
	) 
	throws NativeClientException, 
	NativeServerException, 
	UndefinedServerException, 
	NativeInputException, 
	HttpResponseException {
	
	
		printDebug(client, 
				"[ SetAccountLanguage ] "
				+ "--------------------------------------------------------------------------\n");
		
		// The method has the same name as the class it returns. Java keeps method names and type
		// names in separate namespaces, so the new expression here still builds the request object
		// and does not recurse into this method.
		SetAccountLanguage api = new SetAccountLanguage(client);
		// accountlanguage is the only input.
		api.setParams( accountlanguage );
		api.execute();
		printResult(api);
		return api;
	}

	
	/**
	 * 
	 * @param client
	 * @param yearFrom
	 * @param monthFrom
	 * @param yearTo
	 * @param monthTo
	 * @param securityCode
	 * @param issueNumber
	 * @return
	 * @throws NativeClientException 
	 * @throws HttpResponseException 
	 * @throws NativeInputException 
	 * @throws NativeServerException 
	 * @throws UndefinedServerException 
	 */
	static public VerifyBillingInfo verifyBillingInfo( 
			NativeClient client,
			String yearFrom,
			String monthFrom,
			String yearTo,
			String monthTo,
			String securityCode,
			String issueNumber
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException {
		
				printDebug(client, 
						"[ verifyBillingInfo ] "
						+ "------------------------------------------------------------------------------" + "\n");
				
				VerifyBillingInfo api = new VerifyBillingInfo(client);
				// Argument order matches reverifyBillingInfo, so a caller can switch between the
				// two without reordering.
				api.setParams( yearFrom, monthFrom, yearTo, monthTo, securityCode, issueNumber );
				api.execute();
				printResult(api);
				return api;		
		}
	
	/**
	 * 
	 * @param client
	 * @param accountlanguage
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public CheckAccountEula checkAccountEula(
			NativeClient client, 
			String accountlanguage
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException { 
	
		printDebug(client, 
				"[ checkAccountEula ] "
				+ "--------------------------------------------------------------------------\n");
	
		CheckAccountEula api = new CheckAccountEula(client);
		// Takes the same accountlanguage value that the two-argument acceptEula passes.
		api.setParams(accountlanguage);
		api.execute();
		printResult(api);
			return api;	
	}

	/***
	 * API to use an entitlement.
	 * @param client
	 * @param entitlementId
	 * @param count
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public UseEntitlement useEntitlement(
			NativeClient client, 
			String entitlementId,
			String count
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException { 
			printDebug(client, 
					"[ useEntitlement ] "
							+ "--------------------------------------------------------------------------\n");
			
			UseEntitlement api = new UseEntitlement(client);
			// count stays a String and is not parsed here, so a non-numeric value reaches
			// UseEntitlement as given.
			api.setParams( entitlementId, count );
			api.execute();
			printResult(api);
			return api;	
	}
	
	
	
	
	
	/**
	 * API to get the entitlement state of the account.
	 * @param client
	 * @param startPosition
	 * @param maxCountOfResults
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public GetAccountEntitlementState getAccountEntitlementState(
			NativeClient client, 
			String startPosition,
			String maxCountOfResults
	) 
		throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException { 
			printDebug(client, 
					"[ getAccountEntitlementState ] "
							+ "--------------------------------------------------------------------------\n");
			
			GetAccountEntitlementState api = new GetAccountEntitlementState(client);
			// Paging values are Strings here, unlike the int paging in getAccountServices.
			api.setParams(startPosition, maxCountOfResults);
			api.execute();
			printResult(api);
			return api;	
	}

	
	/**
	 * 
	 * @param client
	 * @param esn
	 * @return
	 * @throws NativeClientException
	 * @throws NativeServerException
	 * @throws UndefinedServerException
	 * @throws NativeInputException
	 * @throws HttpResponseException
	 */
	static public EsnDuid esnDuidRequest(
			NativeClient client, 
			String esn
	) throws NativeClientException, 
			NativeServerException, 
			UndefinedServerException, 
			NativeInputException, 
			HttpResponseException { 
		
				printDebug(client, 
						"[ esnDuidRequest ] "
						+ "--------------------------------------------------------------------------\n");
				
				EsnDuid api = new EsnDuid(client);
				// The esn is the only input and is passed through unchanged.
				api.setParams( esn );
				api.execute();
				printResult(api);
				return api;	
	}
	
	
	/**
	 * Session from an expired ticket. See the argument-order note at setParams below.
	 */
	static public CreateSessionByExpiredTicket createSessionByExpiredTicket( 
			NativeClient client,
			String version,
			String ticket,
			String consoleId,
			String serviceEntity,
			String esn
	) throws NativeClientException,
			NativeServerException,
			UndefinedServerException,
			NativeInputException,
			HttpResponseException {

			printDebug(client,
					"[ createSessionByExpiredTicket ] "
					+ "--------------------------------------------------------------------------\n");

			CreateSessionByExpiredTicket api = new CreateSessionByExpiredTicket(client);
			// Argument order here is version, ticket, consoleId, serviceEntity, esn.
			// createSessionByTicket puts esn before serviceEntity instead. All five are Strings,
			// so swapping the last two at a call site compiles, and each value is sent in the
			// other's place.
			api.setParams(version, ticket, consoleId, serviceEntity,esn);
			api.execute();
			printResult(api);
			return api;
	}
	
	/**
	 * Prints the outcome of a finished request only when the client has a log. With no log this
	 * does nothing. It runs only after execute returns normally; if execute throws, this step is
	 * skipped and the exception reaches the caller without a result print. It declares
	 * NativeClientException because a call inside may throw it. So a failure while printing can
	 * reach the caller even though the request itself completed.
	 */
	private static void printResult(APIBase api) throws NativeClientException {
		
		// Reads the log through the request's own client, which is the client the wrapper passed
		// to the constructor. The check matches the one in printDebug.
		if(api.getClient().getLog() != null ) {
			api.printResult();
		}		
	}
	
	/**
	 * Writes the banner line at debug level, or does nothing when the client has no log. It
	 * dereferences client before any request object is built, so a null client fails here with a
	 * NullPointerException before anything else runs.
	 */
	private static void printDebug(NativeClient client, String str) {
		if(client.getLog() != null ) {
			client.getLog().debug(str);
		}		
	}
	
	
}
