/*
 * Wraps a SOAP client that manages application users on the OMMP web service. Settings come from
 * the global config node: purview.ommpdatasync gives a numeric sync flag and
 * purview.ommpserviceadress gives the endpoint. Each add, delete or update call fetches the
 * address again and builds a new proxy for it. It then fills a request object and returns the
 * proxy's response, logging the start and end to standard output.
 */
package com.talletia.zxywpub;

import com.talletia.omm.ConfigImpl;
import com.talletia.ommpwebservice.client.AddAppUserReq;
import com.talletia.ommpwebservice.client.AddAppUserRsp;
import com.talletia.ommpwebservice.client.DeleteAppUserReq;
import com.talletia.ommpwebservice.client.DeleteAppUserRsp;
import com.talletia.ommpwebservice.client.UpdateAppUserReq;
import com.talletia.ommpwebservice.client.UpdateAppUserRsp;
import com.talletia.sapi.omm.ConfigService;

/**
 * OMMPWebService地址需要在/zteconfig/global/purview.ommpserviceadress中设定
 */

public class OMMPWebservice {
 public OMMPWebservice() {
 }

 /**
  * Returns 0 when the setting is missing, non-numeric or unreadable. For example, "1" yields 1,
  * while "abc" is caught and yields 0.
  */
 public int getOMMPDataSync(){
		int ret = 0;
		try{
			ConfigService configService = ConfigImpl.getInstance();
			String dataSync = (String) configService.getConfigAsHashtable("/zteconfig/global").get("purview.ommpdatasync");
			if(dataSync != null)
				ret = Integer.parseInt(dataSync);	
		}
		catch(Exception e){
		e.printStackTrace();
		}
		return ret;
 }


 /**
  * A missing setting is raised as an exception. Any failure is rethrown as a plain Exception that
  * carries only the original message, so its type and stack trace are dropped.
  */
 public String getOMMPWebServiceAddress() throws Exception{
		String ret = null;
		try{
			ConfigService configService = ConfigImpl.getInstance();
			ret = (String) configService.getConfigAsHashtable("/zteconfig/global").
					get("purview.ommpserviceadress");
			if(ret == null)
				throw new Exception("ommp webservice address is null");
		}
		catch(Exception e){
			throw new Exception(e.getMessage());
		}
		return ret;
  }


  /**
   * The response starts as an empty AddAppUserRsp and is replaced only by the proxy's reply. Any
   * failure, including a missing address, is printed and rethrown as a plain Exception with the
   * same message.
   */
  public AddAppUserRsp addAppUser(String appUserName,String displayname,String password,String memo) throws Exception{
   System.out.println("begin invoke OMMPWebservice.addAppUser method! ");
   AddAppUserReq addAppUserReq  = new AddAppUserReq();
   AddAppUserRsp addAppUserRsp  = new AddAppUserRsp();
   try{
   	 String webServiceAddress = getOMMPWebServiceAddress();
   	 if(webServiceAddress!=null){
	    com.talletia.ommpwebservice.client.AppUserSoapBindingImplProxy appUserProxy =
            new com.talletia.ommpwebservice.client.AppUserSoapBindingImplProxy(webServiceAddress);
	     addAppUserReq.setAppUserName(appUserName);
	     addAppUserReq.setDisplayname(displayname);
	     addAppUserReq.setPassword(password);
	     addAppUserReq.setMemo(memo);
	     addAppUserRsp = appUserProxy.addAppUser(addAppUserReq);
		 }
	 System.out.println("end invoke OMMPWebservice.addAppUser method! ");
      return addAppUserRsp;
    }
    catch(Exception e){
    System.out.println(e);
    throw new Exception(e.getMessage());
   }
 }


 /**
  * Identifies the user by name alone; errors follow the same print-and-rethrow path as addAppUser.
  */
 public DeleteAppUserRsp deleteAppUser(String appUserName) throws Exception{
   System.out.println("begin invoke OMMPWebservice.deleteAppUser method! ");
   DeleteAppUserReq deleteAppUserReq = new DeleteAppUserReq();
   DeleteAppUserRsp deleteAppUserRsp = new DeleteAppUserRsp();
   try{
   	    String webServiceAddress = getOMMPWebServiceAddress();
   	    if(webServiceAddress!=null){
        com.talletia.ommpwebservice.client.AppUserSoapBindingImplProxy appUserProxy =
        new com.talletia.ommpwebservice.client.AppUserSoapBindingImplProxy(webServiceAddress);
        deleteAppUserReq.setAppUserName(appUserName);
        deleteAppUserRsp = appUserProxy.deleteAppUser(deleteAppUserReq);
		}
        System.out.println("end invoke OMMPWebservice.deleteAppUser method!");
       return deleteAppUserRsp;
    }
    catch(Exception e){
    System.out.println(e);
    throw new Exception(e.getMessage());
   }
 }


/**
 * Sends the display name and memo for the named user but no password; errors are handled as in
 * addAppUser.
 */
public UpdateAppUserRsp updateAppUser(String appUserName,String displayname, String memo) throws Exception{
   System.out.println("begin invoke OMMPWebservice.updateAppUser method! ");
   UpdateAppUserReq updateAppUserReq = new UpdateAppUserReq();
   UpdateAppUserRsp updateAppUserRsp = new UpdateAppUserRsp();
   try{
     String webServiceAddress = getOMMPWebServiceAddress();
     if(webServiceAddress!=null){
     com.talletia.ommpwebservice.client.AppUserSoapBindingImplProxy appUserProxy =
     new com.talletia.ommpwebservice.client.AppUserSoapBindingImplProxy(webServiceAddress);
     updateAppUserReq.setAppUserName(appUserName);
     updateAppUserReq.setDisplayname(displayname);
     updateAppUserReq.setMemo(memo);
     updateAppUserRsp = appUserProxy.updateAppUser(updateAppUserReq);
	 }
	 System.out.println("end invoke OMMPWebservice.updateAppUser method!");
     return updateAppUserRsp;
    }
    catch(Exception e){
    System.out.println(e);
    throw new Exception(e.getMessage());
   }
 }
}
