package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.ommpwebservice.client.AddAppUserRsp;
import com.talletia.purviewext.PwdRule;
import com.talletia.sapi.log.LogService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Purview extends zxdb_access {

    boolean log2FilePermitted;
    protected String DBMacro04 = "";
    protected String DBMacro05 = "";
    String DBsmp02 = "";
    private String SERVICEKEY ="all";
    private String clientIp ="";
    private OMMPWebservice ommpWebService = new OMMPWebservice();

    public ArrayList sortChildOperators(String operID) throws ZXYWException {
        try {
            HashMap pmap = new HashMap();
            pmap.put("OPERID", operID);
            return sortChildOperators(getChildOperators(pmap));
        } catch (ZXYWException e) {
            throw e;
        }
    }

    public ArrayList getOnlineByID(String operID) throws ZXYWException {
        ArrayList list = new ArrayList();
        HashMap map = null;
        try {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String sql;
            try {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

                sql = "select " + this.DBMacro04 + "a.servicekey" + this.DBMacro05 + ", " +
                      this.DBMacro04 + "b.description" + this.DBMacro05 + " from " +
                      DBsmp02 + "oper_online a, " + DBsmp02 + "zxin_servicekey b" +
                      " where a.operid = " + operID +
                      " and a.servicekey = b.servicekey" +
                      " order by a.servicekey";
                result = super.executeQuery(sql, stmt);

                while (result.next()) {
                    map = new HashMap();
                    map.put("SERVICEKEY", super.turnoutstr(result.getString(1).trim()));
                    map.put("DESCRIPTION", super.turnoutstr(result.getString(2).trim()));
                    list.add(map);
                }

                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
            } catch (Exception e) {
                throw new ZXYWException(e.getMessage());
            } finally {
                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                    stmt = null;
                }
                try {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                } catch (Exception e) {
                    throw new ZXYWException(e.getMessage());
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        } catch (ZXYWException e) {
            throw e;
        } finally {
            // errors are not passed on: whatever was read so far is returned
            return list;
        }
    }

    public ArrayList getOnlineByID(int operID) throws ZXYWException {
        try {
            return getOnlineByID(operID + "");
        } catch (ZXYWException e) {
            throw e;
        }
    }

    public boolean isBlacklist(String operID) throws ZXYWException {
        int status = 0;
        try {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String sql;
            try {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

                sql = "select operstatus from " + DBsmp02 + "oper_information2 where operid = " + operID;
                result = super.executeQuery(sql, stmt);

                while (result.next()) {
                    status = result.getInt(1);
                    break;
                }
                if (result != null)
                    result.close();
                if (stmt != null)
                    stmt.close();

                // operator status 10 marks a blacklisted operator
                if (status == 10)
                    return true;
                return false;
            } catch (Exception e) {
                throw new ZXYWException(e.getMessage());
            } finally {
                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                    stmt = null;
                }
                try {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                } catch (Exception e) {
                    throw new ZXYWException(e.getMessage());
                }
            }
        } catch (ZXYWException e) {
            throw e;
        }
    }

    public boolean isBlacklist(int operID) throws ZXYWException {
        try {
            return isBlacklist(operID + "");
        } catch (ZXYWException e) {
            throw e;
        }
    }

    private String copyIPSql(String operID, ArrayList list) throws
            ZXYWException {
        try {
            String sql,
                   tstr = "delete from " + DBsmp02 + "oper_ip where operid = " + operID + DBMacro02;

            HashMap email = new HashMap();
            for (int i = 0; i < list.size(); i++) {
                email = (HashMap) list.get(i);
                tstr +=
                        " insert into " + DBsmp02 + "oper_ip (operid, ipaddr, allowflag) values (" +
                        operID +
                        ", " + "'" + (String) email.get("IPADDR") + "'" + ", " +
                        (String) (email.get("ALLOWFLAG")) + ")" + DBMacro02;
            }
            sql = tstr;

            return sql;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    private String copySerOperSql(String operID, String serflag, String serindex)
            throws ZXYWException {
        try {
            String sql, tstr;
            sql = null;
            tstr =
                    "delete from "+DBsmp02+"oper_service where operid = " + operID + DBMacro02;

            tstr +=
                    " insert into "+DBsmp02+"oper_service (servicekey,operid, serflag,serindex) values ('" 
                    + SERVICEKEY + "'," 
                    + operID + ", " + serflag + "," + serindex + ")" +
                   DBMacro02;
            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    private String copyRegCodeSql(String operID, String regcode) throws
            ZXYWException {
        try {
            String sql, tstr;
            sql = null;
            tstr =
                    "delete from " +DBsmp02+ "oper_code where operid = " + operID + DBMacro02;

            tstr +=
                    " insert into " + DBsmp02 + "oper_code (servicekey,operid, regcode) values ('"
                    + SERVICEKEY + "'," 
                    + operID + ", '" + regcode + "')" + DBMacro02;

            
            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }
    /**
     * 
     * @param regCode
     * @return false if the registration code already exists
     */
    public boolean checkRegCode(String regCode){
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet result = null;
    	String sql;
    	int count = 0;

		try {
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);

			sql = "select count(*) from "+this.DBsmp02+"oper_code where regcode='";
			sql += (regCode == null) ? regCode : regCode.replace("'", "''");
			sql += "'";
			
			if (Debug == 1)
				System.out.println(sql);
			
			result = super.executeQuery(sql, stmt);
			
			while (result.next()) {
				count = result.getInt(1);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			return true;
		} finally {
			try{
				if (result != null)
					result.close();
			}
			catch(Exception ex){
				result = null;
			}
			
			try{
				if (stmt != null)
					stmt.close();
			}
			catch(Exception ex){
				stmt = null;
			}
			
			try{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch(Exception ex){
			}
		}
		
		if(count > 0)
			return false;
		
    	return true;
    }
    
    public ArrayList getAllRegCode(){
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet result = null;
    	String sql;
    	ArrayList aList = new ArrayList();
    	
    	try{
    		conn = super.dbconn(smpconnstr);
    		stmt = super.getstmt(conn);
    		
			sql = "select regcode from "+this.DBsmp02+"oper_code";
			if (Debug == 1)
				System.out.println(sql);
			result = super.executeQuery(sql, stmt);
			while (result.next()) {
				HashMap maps = new HashMap();
				maps.put("REGCODE", result.getInt(1)+"");
				aList.add(maps);
			}
			
			try {
				if (result != null)
					result.close();
			} catch (Exception e) {
				result = null;
			}
    		
    	} catch (Exception e) {
    	} finally{
    		try {
				if (result != null)
					result.close();
			} catch (Exception e) {
				result = null;
			}
			
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}
			
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
    	}
    	return aList;
    }    
    
    
    private String copyResourceSql(String operID, String value[], int type) throws
            ZXYWException {
        try {
            String sql, tstr = null;
            sql = tstr;
            tstr =
                    "delete from "+DBsmp02+"oper_resource where operid = " + operID +
                    " and servicekey = '"+ SERVICEKEY + "' and restype=" + type + " " + DBMacro02;
            if (null != value) {
                for (int i = 0; i < value.length; i++) {
                    tstr +=" insert into "+DBsmp02+"oper_resource (servicekey,operid, restype, resvalue) values ('" 
                    + SERVICEKEY + "'," 
                    + operID + ", " + type + ", " + value[i] + ")" + DBMacro02;
                }
            }

            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    private String copyIPSql(int operID, ArrayList list) throws ZXYWException {
        try {
            return copyIPSql(operID + "", list);
        } catch (ZXYWException e) {
            throw e;
        }
    }


    public String getPasswordByID(String operID) throws ZXYWException {


        try {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String sql, operPwd = "";
            try {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

              
                sql =
                        "select " + this.DBMacro04 + "operpwd" + this.DBMacro05 + " from " + DBsmp02 +
                        "oper_information2 where operid = " + operID;
                result = super.executeQuery(sql, stmt);

                while (result.next()) {
                    operPwd = result.getString(1).trim();
                    break;
                }
                encrypt enc = new encrypt();
                operPwd =  enc.VarLenEncrypt(operPwd, -1);
                //去掉后两个11
        	     operPwd=operPwd.substring(0, operPwd.length()-2);
                
                return operPwd;
            } catch (Exception e) {
                throw new ZXYWException(e.getMessage());
            } finally {
                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                    stmt = null;
                }
                try {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                } catch (Exception e) {
                    throw new ZXYWException(e.getMessage());
                }
            }

        } catch (ZXYWException e) {
            throw e;
        }
    }

    public String getPasswordByID(int operID) throws ZXYWException {
        try {
            return getPasswordByID(operID + "");
        } catch (ZXYWException e) {
            throw e;
        }
    }

    private String clearPwd(String str) {
        return str;
    }

    public int addOper(HashMap map) throws ZXYWException {
        int operID = 0;
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        String sql;
        HashMap logMap=new HashMap();
        boolean hasNotification=this.getNotifyType()>0;
        try {
            operID = getOperID();
            String email="";
            String phone="";
            String phonetype="";
                      
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            conn.setAutoCommit(false);

            sql = "select max(operid) from " + DBsmp02 + "oper_information2";                 
            String operName = (String) map.get("OPERNAME");
            encrypt enc = new encrypt();
            
            sql = "select count(*) from " + DBsmp02 + "oper_information2 where opername = '" + operName + "'";
            int count = 0;
            if (Debug == 1)
                System.out.println(sql);
            result = super.executeQuery(sql, stmt);
            while (result.next()) {
            	count = result.getInt(1);
            	if(count > 0)
        			throw new ZXYWException(I18n.getInstance().getMessage("purview.duplicateopername"));
            	break;
            }
            sql = "insert into " + DBsmp02 + "oper_information2 (operid, opername, " +
                  "operpwd, operdescription, operallname, operstatus, nextupdpwd, " +
                  "pwdneverupd, pwdmustchange, pwdchangedate, usedate, maxnousedays, " +
                  "maxwrglog, workday, begintime, endtime, registrycode,creatorid ";
            if(hasNotification){
                sql += ",phonenumber";
                sql += ",phonenumtype";
                sql += ",email";
            } 
            sql += ")" + " values (" + operID + ", ";
            
            sql += "'" + (String) map.get("OPERNAME") + "', ";
            sql += "'" + enc.VarLenEncrypt(clearPwd((String) map.get("OPERPWD"))+"11", 30) + "', ";
            sql += "'" + (String) map.get("OPERDESCRIPTION") + "', ";
            sql += "'" + (String) map.get("OPERALLNAME") + "', ";
            sql += (String) map.get("OPERSTATUS") + ", ";
            sql += (String) map.get("NEXTUPDPWD") + ", ";
            sql += (String) map.get("PWDNEVERUPD") + ", ";
            sql += (String) map.get("PWDMUSTCHANGE") + ", ";
            sql += "'" + nowString() + "', ";
            sql += "'" + (String) map.get("USEDATE") + "', ";
            sql += (String) map.get("MAXNOUSEDAYS") + ", ";
            sql += (String) map.get("MAXWRGLOG") + ", ";
            sql += "'" + (String) map.get("WORKDAY") + "', ";
            sql += "'" + (String) map.get("BEGINTIME") + "', ";
            sql += "'" + (String) map.get("ENDTIME") + "', '";
            sql += ((String) map.get("REGISTRYCODE")) + "'";
            sql += ","+(String) map.get("CREATORID");
            if(hasNotification){
                phone = (map.get("PHONENUMBER")==null)?"":(String)map.get("PHONENUMBER");
                phonetype = (map.get("PHONETYPE")==null)?"0":(String)map.get("PHONETYPE");
                email = (map.get("EMAIL")==null)?"":(String)map.get("EMAIL");
                sql += ",'" + phone + "'";
                sql += ","+phonetype+""; 
                sql += ",'" + email + "'";
            }
            sql += ")";

            sql = "begin " + sql + DBMacro02;
            sql += copyIPSql(operID, (ArrayList) map.get("IPLIST"));
           
            sql += copySerOperSql(operID + "", (String) map.get("SERFLAG"),
                                  (String) map.get("SERINDEX"));
            sql += copyRegCodeSql(operID + "",
                                  (String) map.get("REGCODE"));
            sql += copyResourceSql(operID + "",
                                   (String[]) map.get("CITYIDS"), 1);
            sql += copyResourceSql(operID + "",
                                   (String[]) map.get("SERVICETYPE"), 2);
            sql += copyResourceSql(operID + "",
                                   (String[]) map.get("QUERYCITYIDS"), 3);

            sql += " end" + DBMacro02;

            if (Debug == 1)
                System.out.println("Purview.addOper:" + sql);
            if (super.executeUpdate(sql, stmt) < 0)
                throw new ZXYWException(I18n.getInstance().getMessage("purview.addoperatorerror"));

            PwdRule pwdRule=new PwdRule();
            pwdRule.putPwdInHistory((String) map.get("OPERNAME"),
                                    enc.VarLenEncrypt(clearPwd((String) map.get("OPERPWD"))+"11", 30),
                                    map.get("RULELEVELPARAM"));
            
            sendPassword2Operator(map);
            logMap.put("RESULT","1");
            int dataSync = this.ommpWebService.getOMMPDataSync();
       		if (dataSync == 1) {
    		    	try{
    		    		//新增门户用户
    		    		String appUserName = (String)map.get("OPERNAME");
    		    		String disPlayName = (String)map.get("OPERALLNAME");
    		    		String passWord = " ";
    		    		String memo = (String)map.get("OPERDESCRIPTION");
    		    		AddAppUserRsp addAppUserRsp = ommpWebService.addAppUser(appUserName, disPlayName, passWord, memo);
    		    		if(addAppUserRsp.getResult() != 0){
    		    			throw new ZXYWException(I18n.getInstance().getMessage("purview.failedtoadd"));
    		    		}
    		    	}catch(Exception e){
    		    		 e.printStackTrace();
    		    		 throw new ZXYWException(e.getMessage());
    		    	}
    			}
            conn.commit();
            conn.setAutoCommit(true);
  
        } catch (Exception e) {
        	logMap.put("RESULT","0");
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (SQLException ex) {
            	ex.printStackTrace();
            }
            throw new ZXYWException(I18n.getInstance().getMessage("purview.failedtoadd"));
        }finally {
            try {
                if (result != null)
                    result.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                stmt = null;
            }
            try {
                if (conn != null)
                    super.dbfree(conn, smpconnstr);
            } catch (Exception e) {                
                System.out.println(e.getMessage());                
            }
            //写入数据库日志表
           
            logMap.put("OPERID",(String)map.get("SESSIONOPERID"));
            logMap.put("OPERNAME",(String)map.get("SESSIONOPERNAME"));
            logMap.put("OPERTYPE","3");  //新增操作员
            logMap.put("PARA1",(String)map.get("OPERNAME"));  //被新增的操作员名字
            logMap.put("DESCRIPTION", I18n.getInstance().getMessage("purview.addOperator"));
            if(this.log2FilePermitted){
            	LogService ls = LogImpl.getInstance(this.SERVICEKEY);
            	StringBuffer secBuf=new StringBuffer();
            	secBuf.append((String)logMap.get("DESCRIPTION"));
            	secBuf.append(" {");
            	secBuf.append((String)map.get("OPERNAME"));
            	secBuf.append("}");
            	ls.insertDefaultSecuLogToFile(this.SERVICEKEY,
        		    		              (String)logMap.get("OPERNAME"),
        		    		              clientIp,
        		    		              (String)logMap.get("RESULT"),
        		    		              "3",
        		    		              secBuf.toString());
            }
            this.writeLog(logMap);
        }

        return operID;
    }

    public int delOperLog(String operID, String serviceKey,String startTime,String endTime) throws
            ZXYWException {
    	
        int re = 0;
        try {
        	if (startTime != null && startTime.trim().length() == 10) {
				if (endTime == null || endTime.trim().length() != 10)
					throw new ZXYWException(I18n.getInstance().getMessage("purview.starttimeillegal"));
				if (startTime.compareTo(endTime) > 0)
					throw new ZXYWException(I18n.getInstance().getMessage("purview.starttimetoolate"));
			}
            for (int i = 1; i <= 12; i++) {
                re += delOperLog(operID, serviceKey, startTime,endTime,dspstrfmt(i + "", 2));
            }
            return re;
        } catch (Exception e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    
}
