/*
 * Session attribute that carries an operator's identity and reacts when it is bound to or unbound
 * from an HTTP session. On binding, it writes a login entry to the security log when file logging
 * is allowed. It also registers the session in a context-wide LoginUsers map keyed by operator id.
 * On unbinding, it writes a logoff entry and drops that registration. The identity setters must be
 * called before the object is placed in the session, because both callbacks read the fields at
 * that moment.
 */
package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.sapi.log.LogService;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 用户信息类
 */
public class UserInfoInMem implements HttpSessionBindingListener {
	
    private String operID;
    private String operName;
    private String hostName;
    private String serviceKey;
    /**
     * Operation-type codes written to the security log for login and logoff; the setters can
     * replace them before binding.
     */
    private String sLoginCode = "1";// 登录
    private String sUnLoginCode = "2";// 注销
    

    public void setLoginCode(String s) {
       this.sLoginCode=s;
    }
    public String getLoginCode() {
       return sLoginCode;
     }

    public void setUnLoginCode(String s) {
       this.sUnLoginCode=s;
    }
    public String getUnLoginCode() {
       return sUnLoginCode;
     }
	 
	 public String getOperName() {
       return operName;
     }

     
    
    public void setOperID(String operID) {
         this.operID = operID;
    }

    public void setOperName(String operName) {
         this.operName = operName;
    }

    public void setHostName(String hostName) {
         this.hostName = hostName;
    }

    public void setServiceKey(String serviceKey) {
         this.serviceKey = serviceKey;
    }

    public String getOperID() {
         return operID;
    }

    public String getHostName() {
         return hostName;
    }

    public String getServiceKey() {

         return serviceKey;
    }
    /**
     * Evaluated once when the object is created, so a later change in the permission does not
     * affect this instance.
     */
    private boolean log2FilePermitted = LogUtil.log2FilePermitted();

    public void valueBound(HttpSessionBindingEvent event) {

        HttpSession session = event.getSession();
        // build the "Login" record and write it to the security log file if permitted
        HashMap map = new HashMap();
        map.put("OPERID",operID);
        map.put("OPERNAME",operName);
        map.put("HOSTNAME",hostName);
        map.put("SERVICEKEY",serviceKey);
        map.put("OPERTYPE",sLoginCode);
        map.put("RESULT","1");
        try {
              // The description is built from localized fragments and bracketed values. For
              // operator op1, key all and host h1, it reads: operator text, [op1], login text, to
              // text, [all], host text, [h1].
              StringBuffer buf = new StringBuffer();
              buf.append(I18n.getInstance().getMessage(
                                                      "allotrights.cl.operator"));
              buf.append("[").append(operName).append("]");

              buf.append(I18n.getInstance().getMessage("login.login"));

              buf.append(I18n.getInstance().getMessage("login.to"));

              buf.append("[").append(serviceKey).append("]");

              buf.append(I18n.getInstance().getMessage("login.host"));

              buf.append("[").append(hostName).append("]");

              map.put("DESCRIPTION", buf.toString());
              if (log2FilePermitted) {
                  LogService ls = LogImpl.getInstance(serviceKey);
                  ls.insertDefaultSecuLogToFile(serviceKey,(String)map.get("OPERNAME"),(String)map.get("HOSTNAME"),(String)map.get("RESULT"),sLoginCode,(String)map.get("DESCRIPTION"));
                }

            } catch (Exception e) {
                // Logging failures are only printed, so the session is still registered below.
                e.printStackTrace();
            }

        // 将当前会话登记到上下文的登录用户表中
        ServletContext context = session.getServletContext();
        synchronized (context) { // 各请求线程共用上下文中的登录用户表
            HashMap loginUsers = (HashMap) context.getAttribute("LoginUsers");
            // The shared map is created on the first login. A second login with the same operator
            // id replaces the earlier session entry.
            if (loginUsers == null) {
                loginUsers = new HashMap();
                context.setAttribute("LoginUsers", loginUsers);
            }
            loginUsers.put(operID,session);
        }
    }

    /**
     * When the session invalidates, remove the operator from the context's login user map
     */
    public void valueUnbound(HttpSessionBindingEvent event) {

        HttpSession session = event.getSession();
        HashMap map = new HashMap();
        map.put("OPERID",operID);
        map.put("OPERNAME",operName);
        map.put("HOSTNAME",hostName);
        map.put("SERVICEKEY",serviceKey);
        map.put("OPERTYPE",sUnLoginCode);
        map.put("RESULT","1");
        try {
            StringBuffer strBuf = new StringBuffer();
			strBuf.append(I18n.getInstance().getMessage("allotrights.cl.operator"));
			strBuf.append("["+operName+"]");
            strBuf.append(I18n.getInstance().getMessage("login.from"));
			strBuf.append("["+serviceKey+"]");
			strBuf.append(I18n.getInstance().getMessage("login.logoff"));
            strBuf.append(I18n.getInstance().getMessage("login.host"));
			strBuf.append("["+hostName+"]");

            map.put("DESCRIPTION",strBuf.toString());
            if (log2FilePermitted) {
                LogService ls = LogImpl.getInstance(serviceKey);
                ls.insertDefaultSecuLogToFile(serviceKey,operName,hostName,"1",sUnLoginCode,strBuf.toString());
            }
        } catch (Exception e) {e.printStackTrace();}

        ServletContext context = session.getServletContext();
        synchronized (context) {
            HashMap loginUsers = (HashMap) context.getAttribute("LoginUsers");
            loginUsers.remove(operID, session); // 同一操作员重新登录后, 只去掉本会话的登记
        }

    }
    public String toString(){return null;}
}
