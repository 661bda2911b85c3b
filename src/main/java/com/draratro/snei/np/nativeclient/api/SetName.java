/*
 * Sets account names and gender through setName.action. The no-argument printResult calls
 * printDebug() with nothing to print, while the PrintStream overload writes the hex dump to the
 * given stream.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class SetName extends APIBase {
  
  public SetName (NativeClient nativeClient) {
    super(nativeClient, "setName.action");
  }
  
  /**
   * First and last name are always put. Each of the three later arguments is added only when it is
   * non-null, so passing a null gender, for example, leaves account.gender out of the request.
   */
  public void setParams (String firstName, String lastName, String firstNameASCII, String lastNameASCII, String gender) {
    params.put("account.firstName", firstName);
    params.put("account.lastName",  lastName);
    
    if (firstNameASCII != null) {
      params.put("account.firstNameASCII",  firstNameASCII);
    }
    
    if (lastNameASCII != null) {
      params.put("account.lastNameASCII",  lastNameASCII);
    }
    
    if (gender != null) {
      params.put("account.gender",  gender);
    }

  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug();
  }
  
  public void printResult (PrintStream console) throws NativeClientException {
    console.println(BinaryUtil.toHexStringForDebug(response));
    getParser();
  }
}
