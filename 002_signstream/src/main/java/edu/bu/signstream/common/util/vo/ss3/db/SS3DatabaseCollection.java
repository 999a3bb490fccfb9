package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.util.vo.Excerpt;

import java.util.HashMap;

/**
 * The macro units of the open collection, keyed by their excerpt.
 */
public class SS3DatabaseCollection
{
	private final HashMap<Excerpt, SS3Database> databases = new HashMap<Excerpt, SS3Database>();

	/**
	 * Stores the database under its current excerpt, replacing any database stored under it.
	 */
	public void addSS3SDatabase(SS3Database db)
	{
		// The key is the excerpt at the time of adding, so the database stays filed under that
		// excerpt even if its excerpt changes later.
		databases.put(db.getExcerptObj(), db);
	}

	public SS3Database getSS3Database(Excerpt excerpt)
	{
		// Null when nothing is stored under the excerpt.
		return databases.get(excerpt);
	}

	public void deleteSS3Database(Excerpt excerpt)
	{
		databases.remove(excerpt);
	}

	/**
	 * Returns the live map.
	 */
	public HashMap<Excerpt, SS3Database> getDatabases()
	{
		return databases;
	}

	public void removeAll()
	{
		databases.clear();
	}
}
