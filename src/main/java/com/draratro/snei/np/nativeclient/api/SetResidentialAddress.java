/*
 * Sends setResidentialAddress's fields to setResAddr.action under account.address.* keys and
 * hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetResidentialAddress extends APIBase {

  
  public SetResidentialAddress (NativeClient nativeClient) {
    super(nativeClient, "setResAddr.action");
  }
  
  /**
   * Only address1 is put unconditionally, and the other five fields are added only when non-null.
   * For example, ("A", null, null, "B", null, null) sends just account.address.address1 and
   * account.address.city, with no empty keys for the rest.
   */
  public void setParams (String address1, String address2, String address3, String city, String province, String postalCode) {
    params.put("account.address.address1",          address1);
    
    if (address2 != null) {
      params.put("account.address.address2",       address2);
    }

    if (address3 != null) {
      params.put("account.address.address3",       address3);
    }

    if (city != null) {
      params.put("account.address.city",       city);
    }

    if (province != null) {
      params.put("account.address.province",       province);
    }

    if (postalCode != null) {
      params.put("account.address.postalCode",       postalCode);
    }
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
