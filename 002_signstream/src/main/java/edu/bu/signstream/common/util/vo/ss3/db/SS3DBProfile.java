package edu.bu.signstream.common.util.vo.ss3.db;

/**
 * The versions and distributor written at the head of a saved macro unit.
 */
public class SS3DBProfile
{
	/**
	 * Immutable; SS3Database.getProfile builds a new one on every call from the default coding
	 * scheme.
	 */
	private final String signStreamVersion;
	private final String databaseVersion;
	private final String distributor;

	public SS3DBProfile(String signStreamVersion, String databaseVersion, String distributor)
	{
		this.signStreamVersion = signStreamVersion;
		this.databaseVersion = databaseVersion;
		this.distributor = distributor;
	}

	public String getSignStreamVersion()
	{
		return signStreamVersion;
	}

	public String getDatabaseVersion()
	{
		return databaseVersion;
	}

	public String getDistributor()
	{
		return distributor;
	}
}
