package com.talletia.zxywpub;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Purview extends zxdb_access {

	String DBsmp02 = "";

	private String SERVICEKEY = "all";


	public ArrayList getRegistryArea(String operid, String servicekey) throws ZXYWException {
		ArrayList ret = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		try {
			buf.append("select b.v_opergrpid, b.v_grpscript, b.PARAM1,b.PARAM2,b.PARAM3,b.PARAM4 from ").append(DBsmp02);
			buf.append("oper_rights2 a,").append(DBsmp02).append("oper_virtual_grpscript b ");
			buf.append("where a.operid=");
			buf.append("?").append(" and a.servicekey =b.servicekey and a.servicekey=").append("?").append(
					" ").append(" and a.opergrpid = b.v_opergrpid");

			if (Debug == 9)
				System.out.println(buf.toString());
			conn = super.dbconn(smpconnstr);
			stmt = conn.prepareStatement(buf.toString());
			stmt.setString(1, operid);
			stmt.setString(2, servicekey);
			result = stmt.executeQuery();
			// Each entry: PARAM1#PARAM2#PARAM3#PARAM3#v_opergrpid#v_grpscript
			while (result.next()) {
				StringBuffer areaBuf = new StringBuffer();
				areaBuf.append(result.getInt(3));
				areaBuf.append("#");
				areaBuf.append(result.getInt(4));
				areaBuf.append("#");
				areaBuf.append(result.getInt(5));
				areaBuf.append("#");
				areaBuf.append(result.getInt(5));
				areaBuf.append("#");
				areaBuf.append(result.getInt(1));
				areaBuf.append("#");
				areaBuf.append(result.getString(2));
				ret.add(areaBuf.toString());
			}
			if (Debug == 9)
				System.out.println(ret);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception ex) {
				result = null;
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				stmt = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception ex) {
				;
			}
		}
		return ret;
	}

	public boolean hasGlobalRights(String operid) throws ZXYWException {
		return hasGlobalRights(operid, "all");
	}

	public boolean hasGlobalRights(String operid, String serviceKey) throws ZXYWException {
		ArrayList list = getRegistryArea(operid, serviceKey);
		for (int i = 0; i < list.size(); i++) {
			if (((String) list.get(i)).startsWith("0#"))
				return true;
		}
		return false;
	}

	public boolean checkRegistry(HashMap map) {
		boolean ret = false;
		String operid = (String) map.get("OPERID");
		String operGrpid = (String) map.get("OPERGRPID");

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		try {

			buf.append("select count(a.operid) ct from  ").append(DBsmp02);
			buf.append("oper_information2 a, ").append(DBsmp02);
			buf.append("oper_virtual_grpscript b ");
			if (Ver_DB == 1)
				buf.append("where (convert(numeric,a.registrycode)= b.param1 or convert(numeric,a.registrycode)<=0) and a.operid=");
			else if (Ver_DB == 2)
				buf.append("where (a.registrycode= b.param1 or a.registrycode<=0) and a.operid=");
			buf.append("?").append(" and b.v_opergrpid =").append("?");
			System.out.println(buf.toString());
			conn = super.dbconn(smpconnstr);
			stmt = conn.prepareStatement(buf.toString());
			stmt.setString(1, operid);
			stmt.setString(2, operGrpid);
			result = stmt.executeQuery();
			result.next();

			if (result.getInt("ct") > 0)
				ret = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception ex1) {
				result = null;
			}
			try {
				stmt.close();
			} catch (Exception ex1) {
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception ex) {
			}
		}
		return ret;
	}

	public String getOperGrpId(String operid, String serviceKey) {
		StringBuffer ret = new StringBuffer("");

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		try {
			buf.append("select distinct b.opergrpid  opergrpid from ").append(DBsmp02);
			buf.append("oper_rights2 a, ").append(DBsmp02);
			buf.append("oper_virtual_grpdef b   ");
			buf.append(" where a.operid=").append("? ").append("and a.opergrpid = b.v_opergrpid and a.servicekey = b.servicekey and a.servicekey=").append(
					"?");
			if (Debug == 1)
				System.out.println(buf.toString());

			conn = super.dbconn(smpconnstr);
			stmt = conn.prepareStatement(buf.toString());
			stmt.setString(1, operid);
			stmt.setString(2, serviceKey);
			result = stmt.executeQuery();
			while (result.next()) {
				ret.append(result.getInt("opergrpid")).append(",");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception ex) {
				result = null;
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception ex) {
			}
		}
		return ret.toString();
	}

	public Map listOperCity(String operid) {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select b.* from " + DBsmp02 + "oper_resource a ,zxdbm_ismp.ssys_city b where a.operid = ?"
				+ " and a.servicekey = '" + SERVICEKEY + "' and a.restype = 1"
				+ " and a.resvalue = b.CITYID";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.prepareStatement(sql);
			stat.setString(1, operid);
			rs = stat.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("CITYID"), rs.getString("CITYNAME"));
			}
		} catch (ZXYWException e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listOperQueryCity(String operid) {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select b.* from " + DBsmp02 + "oper_resource a ,zxdbm_ismp.ssys_city b where a.operid = ?"
				+ " and a.servicekey = '" + SERVICEKEY + "' and a.restype = 3"
				+ " and a.resvalue = b.CITYID";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.prepareStatement(sql);
			stat.setString(1, operid);
			rs = stat.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("CITYID"), rs.getString("CITYNAME"));
			}
		} catch (ZXYWException e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listCity() {
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select a.* from zxdbm_ismp.ssys_city a,zxdbm_ismp.ssys_province b where a.provindex = b.provindex";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			while (rs.next()) {
				result.put(rs.getString("CITYID"), rs.getString("CITYNAME"));
			}
		} catch (ZXYWException e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listOperServiceType(String operid) {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select distinct b.servicetype, b.srvtypeshortname from  " + DBsmp02
				+ "oper_resource a , zxdbm_ismp.ssys_service_type b where  a.operid = ?"
				+ " and a.servicekey = '" + SERVICEKEY + "' and a.restype = 2"
				+ " and a.resvalue = b.servicetype order by b.servicetype";
		try {
			System.out.println(sql);
			conn = super.dbconn(smpconnstr);
			stat = conn.prepareStatement(sql);
			stat.setString(1, operid);
			rs = stat.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("servicetype"), rs.getString("srvtypeshortname"));
			}
		} catch (ZXYWException e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listServiceType() {
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select distinct servicetype, srvtypeshortname from  zxdbm_ismp.ssys_service_type order by servicetype";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			while (rs.next()) {
				result.put(rs.getString("servicetype"), rs.getString("srvtypeshortname"));
			}
		} catch (ZXYWException e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public static void main(String[] args) {
		Purview p = new Purview();
		System.out.println(p.listOperServiceType("770"));
	}

}
