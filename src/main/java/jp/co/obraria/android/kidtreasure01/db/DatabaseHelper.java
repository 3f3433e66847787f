/*
 * Opens the kidtreasure01 SQLite database at schema version 1 and hands out one instance of each
 * of the four table classes per helper. The getters create the table objects lazily. onCreate,
 * which SQLiteOpenHelper runs when the database file is first created, replaces them and runs each
 * CREATE TABLE. onUpgrade drops all four tables and rebuilds them, so any version change discards
 * every stored row.
 */
package jp.co.obraria.android.kidtreasure01.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.obraria.android.kidtreasure01.db.table.AppTable;
import jp.co.obraria.android.kidtreasure01.db.table.BannerTable;
import jp.co.obraria.android.kidtreasure01.db.table.StageTable;
import jp.co.obraria.android.kidtreasure01.db.table.WallpaperDao;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "kidtreasure01";
    private StageTable stageTable;
    private AppTable appTable;
    private WallpaperDao itemTable;
    private BannerTable bannerTable;

    public DatabaseHelper(Context context)
    {
        // A null factory gives the default cursor type; raising the 1 makes existing databases go
        // through onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    public StageTable getStageTable()
    {
    	if (stageTable == null) {
    		stageTable = new StageTable();
    	}
        return stageTable;
    }

    public AppTable getAppTable()
    {
    	if (appTable == null) {
    		appTable = new AppTable();
    	}
        return appTable;
    }

    public WallpaperDao getItemTable()
    {
    	if (itemTable == null) {
    		itemTable = new WallpaperDao();
    	}
        return itemTable;
    }

    public BannerTable getBannerTable()
    {
    	if (bannerTable == null) {
    		bannerTable = new BannerTable();
    	}
        return bannerTable;
    }

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		stageTable = new StageTable();
		stageTable.createTable(db);
		appTable = new AppTable();
		appTable.createTable(db);
		itemTable = new WallpaperDao();
		itemTable.createTable(db);
		bannerTable = new BannerTable();
		bannerTable.createTable(db);
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
		// Dropping uses IF EXISTS, so a table missing from an older schema does not stop the
		// rebuild.
		getStageTable().dropTable(db);
		getAppTable().dropTable(db);
		getItemTable().dropTable(db);
		getBannerTable().dropTable(db);
		
        onCreate(db);
    }

}
