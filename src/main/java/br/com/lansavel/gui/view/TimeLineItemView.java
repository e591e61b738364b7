/*
 * Shows where a delivery sits on the project timeline, as a range bar over eight equal slots plus
 * the months those slots cover. bind loads the delivery's start and finish slots into the bar and
 * writes the date label. Moving the bar stores the new slots in the delivery, notifies the
 * timeline listener and rewrites the label. A ProjectDateChangedEvent arriving over EventBus
 * rewrites the label from new project dates. Both setProjectDetails and init, which creates the
 * bar, must run before bind.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lanvelio.RangeSeekBar;
import br.com.lansavel.MyApplication;
import br.com.lansavel.events.ProjectDateChangedEvent;
import br.com.lansavel.gui.adapter.TimeLineAdapter;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.ProjectDetails;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLineItemView extends ItemView<ChatMessage> implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    TextView text, date;

    FrameLayout container;
    
    private ChatMessage mChatMessage;
    private TimeLineAdapter.TimeLineItemListener listener;
    private RangeSeekBar<Integer> rangeSeekBar;
    private Delivery delivery;
    
    private ProjectDetails mProjectDetails;

    public TimeLineItemView(Context context) {
        super(context);
    }

    void init() {
        // Registration is checked first because EventBus refuses to register a subscriber that is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The bar spans whole slots from 0 to 8 and is placed inside container.
        rangeSeekBar = new RangeSeekBar<Integer>(0, 8, getContext());
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        container.addView(rangeSeekBar);
        MyApplication.setTypeface(text, "MarkerFelt_Thin.ttf");
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, which unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);        
    }

    @Override
    public void bind(ChatMessage obj, int position) {        
        mChatMessage = obj;
        delivery = obj.getDelivery();
        // The selection is reset to the full 0 to 8 range before the delivery's finish and start
        // are applied, so they are set from a known state rather than from the previous row's
        // values.
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(8);
        rangeSeekBar.setSelectedMaxValue(delivery.getFinish());
        rangeSeekBar.setSelectedMinValue(delivery.getStart());
        text.setText(obj.getText());
        
        updateDate(mProjectDetails.getStartDate(), mProjectDetails.getEndDate());
    }
    
    public void setOnClickListener(TimeLineAdapter.TimeLineItemListener onClickListener) {
        listener = onClickListener;
    }
    
    public void setProjectDetails(ProjectDetails proj_details){
        mProjectDetails = proj_details;
    }
    

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        // The slots from the bar are written straight into the delivery before the listener hears
        // of the change.
        delivery.setStart(minValue);
        delivery.setFinish(maxValue);
        listener.onValueUpdated(mChatMessage, this);  
        updateDate(mProjectDetails.getStartDate(), mProjectDetails.getEndDate());
    }
    
    public void onEvent(ProjectDateChangedEvent e) {
       updateDate(e.mStart, e.mEnd);
    }
    
    private void updateDate(String start, String end) {
        // The given dates are stored back into the project details, so the next bind or bar move
        // uses them.
        mProjectDetails.setStartDate(start);
        mProjectDetails.setEndDate(end);
        
        Long t_start = parseDateToMilliseconds(start);
        Long t_end = parseDateToMilliseconds(end);
        
        // Missing, unparseable or non-increasing dates show just " - ".
        if (t_start != null && t_end != null && t_end > t_start){
            // The project period is split into 8 equal slots
            long l = t_end - t_start;
            // For a project of 80 days each slot is 10 days, so start 2 and finish 5 map to days
            // 20 through 50 after the start. Integer division drops any leftover milliseconds, so
            // finish 8 can land up to 7 ms before the project end.
            long l_intervalos = l/8;
            
            long l_start = l_intervalos * delivery.getStart();
            long l_end = l_intervalos * delivery.getFinish();
            t_end = t_start + l_end;
            t_start = t_start + l_start;
            
            date.setText(parseMillisecondsToString(t_start).toUpperCase() + " - " + parseMillisecondsToString(t_end).toUpperCase());
        }
        else
            date.setText(" - ");
    }
    
    private Long parseDateToMilliseconds(String data) {
        // Parses yyyy-MM-dd; any exception, such as text that cannot be parsed, leaves the result
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long result = null;
        try {
            Date resultdate = sdf.parse(data);
            result = resultdate.getTime();
        } catch (Exception ex) {
        }
        return result;
    }
    
    private String parseMillisecondsToString(long millis) {
        String strDate = "";
        try {
            Date date = new Date(millis);
            // Formats as the abbreviated month name, a slash and the year in the default locale,
            // and updateDate then upper-cases it.
            SimpleDateFormat sff = new SimpleDateFormat("MMM/yyyy");
            strDate = sff.format(date);            
        } catch (Exception ex) {
        }
        return strDate;
    }
}
