package name.galvidex.mpay;

import android.content.Context;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.Room;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import name.galvidex.mpay.rest.AnalyticsBodyParams;
import name.galvidex.mpay.rest.FasoPharmaciesService;
import name.galvidex.mpay.rest.RetrofitClientSSL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Room entity for one queued analytics event. A row is kept until the server accepts it, and is
 * then deleted.
 */
@Entity
public class Analytics {

    public static String ANALYTICS_DB_NAME="analytics.db";
    public static AnalyticsDatabase analyticsDatabase;

    @Ignore
    protected static Context context;

    @ColumnInfo
    private String terminalId;

    @ColumnInfo
    private String creationDate;

    @ColumnInfo
    private String event;

    @ColumnInfo
    private String data;

    /**
     * Persisted by Room although unannotated. It holds STATUS_IDLE or STATUS_PROCESSING, which the
     * DAO queries match as the literals 1 and 2.
     */
    private int status;

    /**
     * 0 means not inserted yet, and directSave picks insert or update by that.
     */
    @PrimaryKey(autoGenerate = true)
    long id;

    public static String ACTIVITY_START="activityStart";
    public static String ACTIVITY_RESUME="activityResumed";
    public static String ACTIVITY_PAUSE="activityPause";
    public static String ACTIVITY_STOP="activityStop";
    public static String BUTTON_CLICKED="buttonClicked";
    public static String DIALOG="dialog";
    public static String INFOS="info";
    public static String WARNING="warning";
    public static String PERMISSIONS="permissions";
    public static String TRANSFERT="transfert";

    public static final int STATUS_IDLE=1;
    public static final int STATUS_PROCESSING=2;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Must run before save, delete or the direct methods, since they use the static database. Rows
     * left at STATUS_PROCESSING are reset to idle so they can be sent again.
     */
    public static void setContext(Context context) {
        Analytics.context = context.getApplicationContext();
        analyticsDatabase= Room.databaseBuilder(context, AnalyticsDatabase.class, ANALYTICS_DB_NAME).build();
        // Room refuses the main thread, where the app calls this.
        new Thread(new Runnable() {
            @Override
            public void run() {
                analyticsDatabase.analyticsDao().initAllAnalyticsToIdle();
            }
        }).start();
    }

    public Analytics() {
    }

    @Ignore
    public Analytics(String terminalId, String event, String data) {
        this.terminalId = terminalId;
        this.event = event;
        this.data = data;
        // Local time, always 19 characters in this pattern.
        this.creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new GregorianCalendar().getTime());
        this.status = STATUS_IDLE;
    }

    @Ignore
    public Analytics(String event, String data) {
        // Uses the terminal id LoginActivity holds at construction time.
        this.terminalId = LoginActivity.terminalId;
        this.creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new GregorianCalendar().getTime());
        this.event = event;
        this.data = data;
        this.status = STATUS_IDLE;
    }

    @Ignore
    public Analytics(String terminalId, String event, String data, String creationDate, int status) {
        this.terminalId = terminalId;
        this.event = event;
        this.data = data;
        this.creationDate = creationDate;
        this.status = status;
    }

    @Override
    public String toString() {
        return "Analytics{" +
                "id=" + id +
                ", terminal_id=" + terminalId +
                ", event=" + event +
                ", data=" + data +
                ", creation_date=" + creationDate +
                ", status=" + status +
                '}';
    }

    /**
     * Writes on a new thread. True means the write was started, not finished; false means
     * setContext was never called.
     */
    public boolean save(){
        if(context==null)
            return false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                directSave();
            }
        }).start();

        return true;
    }

    public void directSave(){
        if (id==0) {
            id = analyticsDatabase.analyticsDao().insertAll(this)[0];
        }else{
            analyticsDatabase.analyticsDao().updateAll(this);
        }
    }

    /**
     * The row is marked processing before the request goes out, so it is not read as idle while in
     * flight.
     */
    public boolean send(){
        FasoPharmaciesService service=new RetrofitClientSSL().getClient();

        status=STATUS_PROCESSING;
        save();
        Call<Void> c=service.analytics(new AnalyticsBodyParams(this));
        c.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a 2xx reply removes the row. Other codes leave it processing until the next
                // setContext.
                if (response.code()>=200 && response.code()<300)
                    delete();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // On network failure the row goes back to idle for a later retry.
                setStatus(STATUS_IDLE);
                save();
            }
        });
        return true;
    }

    public boolean delete(){
        if(context==null) {
            Timber.d("Delete() method was called without context");
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                directDelete();
            }
        }).start();

        return true;
    }

    public void directDelete(){

        analyticsDatabase.analyticsDao().delete(this);
    }
}
