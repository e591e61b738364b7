/*
 * Wraps each server call in a background method that builds form parameters, calls the generated
 * REST client and hands either the parsed response or the caught exception to a caller's
 * APICallback on the UI thread. Several methods first open a progress dialog through
 * showDialogAguarde, which keeps it in the shared alert field. sendResponseToCallback and
 * sendErrorToCallback dismiss and clear that dialog before calling back. Some calls also record an
 * analytics event or change local state: quitProject removes the local project row, and
 * likeMessage and unlikeMessage edit the message's like list in place.
 */
package br.com.lansavel.conn;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;

import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.model.BaseResponse;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.Project;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;
import br.com.lansavel.model.UserWrapper;
import br.com.lansavel.util.DateHelper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EBean.Scope;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Runs the REST API calls in the background and delivers the results
 * to an {@link APICallback} on the UI thread.
 */
@EBean(scope=Scope.Default)
public class Connector {
	
	/**
	 * Generated REST client; every request made here goes through it and so through MyInterceptor.
	 */
	@RestService
	RestConnection connection;
	
	@Bean
	DateHelper mDateHelper;
	
	/**
	 * Stored preferences of the logged-in user; prefs.id() supplies the user id sent with many
	 * requests.
	 */
	@Pref
	PrefUser_ prefs;

	@RootContext
	Context context;

	/**
	 * Progress dialog opened by showDialogAguarde, or null when none is open; both send methods
	 * dismiss it and set it back to null.
	 */
	private ProgressDialog alert;

	/**
	 * Both methods run on the UI thread. onConnectionError receives the caught exception, or the
	 * response object itself when onConnectionSuccess threw.
	 */
	public static interface APICallback {
		void onConnectionSuccess( Object responseObject );
		void onConnectionError( Object responseObject);
	}

	/**
	 * First login step: posts the name and the lowercased email, and passes the server's
	 * BaseResponse to the callback.
	 */
	@Background
	public void login(String name, String email,
			Connector.APICallback c) {
		MyApplication.trackEvent(R.string.ga_category_login, R.string.ga_action_login_phase_1, R.string.ga_label_email);
		showDialogAguarde();
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("user[name]", name);
        params.add("user[email]", email.toLowerCase());
        
        try {
			BaseResponse response = connection.login(params);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}		
	}
	
	/**
	 * Second login step: posts the same lowercased email with the verification code the user
	 * entered.
	 */
	@Background
	public void validateLogin(String email, String verification_code,
			Connector.APICallback c) {
		MyApplication.trackEvent(R.string.ga_category_login, R.string.ga_action_login_phase_2, R.string.ga_label_validate_code);
		showDialogAguarde();
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("user[email]", email.toLowerCase());
        params.add("user[verification_code]", verification_code);
        
        try {
			BaseResponse response = connection.validateLogin(params);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * Unlike the other login steps, it opens no progress dialog.
	 */
	@Background
	public void validateFacebookLogin(String id, String email, String token,
			Connector.APICallback c) {
		MyApplication.trackEvent(R.string.ga_category_login, R.string.ga_action_login_phase_1, R.string.ga_label_facebook);
		try {
			// The email is lowercased here and again in the FacebookLoginRequest constructor,
			// which leaves it unchanged the second time.
			BaseResponse response = connection.validateFacebookLogin(
					new FacebookLoginRequest(id, email.toLowerCase(), token));
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * Plain GET with no dialog; the callback receives the list of projects for that user id.
	 */
	@Background
	public void getProjectsByUser(long user_id, Connector.APICallback c) {
		try {
			List<Project> response = connection.getProjectsByUser(user_id);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * pm and every member entry must be non-null, because they are lowercased outside the try
	 * block.
	 */
	@Background
	public void createNewProject(String pitch, String[] members, String pm, Connector.APICallback c) {
		showDialogAguarde();
		MyApplication.trackEvent(R.string.ga_category_project, R.string.ga_action_project_action, R.string.ga_label_new_project);
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("current_user_id", String.valueOf(prefs.id().get()) ) ;
        params.add("pitch", pitch); 

		if( members == null || members.length == 0 ){
			params.add("members[]","");
		}else{
			for(int i = 0 ; i < members.length ; i++ ){
				params.add("members[]", members[i].toLowerCase());
			}
		}
        
        params.add("pm", pm.toLowerCase());
        
        try {
			ProjectDetails response = connection.newProject(params);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * Sends the same form as createNewProject, but as a PUT to the given project id.
	 */
	@Background
	public void editProject(long project_id, String pitch, String[] members, String pm, Connector.APICallback c) {
		showDialogAguarde();
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("current_user_id", String.valueOf(prefs.id().get()) ) ;
        params.add("pitch", pitch);
        if( members == null || members.length == 0 ){
        	params.add("members[]","");
		}else{
			for(int i = 0 ; i < members.length ; i++ ){
				params.add("members[]", members[i].toLowerCase());
			}
		}
        params.add("pm", pm.toLowerCase());
        
        try {
			ProjectDetails response = connection.editProject(params,project_id);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * True finalizes the project and false reopens it; the flag is sent as the text "true" or
	 * "false".
	 */
	@Background
	public void finalizeProject(long project_id, boolean finishProject, Connector.APICallback c) {
		if( finishProject ) MyApplication.trackEvent(R.string.ga_category_project, R.string.ga_action_project_action_finalize, R.string.ga_label_finalize_project);
		else MyApplication.trackEvent(R.string.ga_category_project, R.string.ga_action_project_action_reopen, R.string.ga_label_reopen_project);
		showDialogAguarde();
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("mark_as_finalized", Boolean.toString(finishProject));
        
        try {
			BaseResponse response = connection.finishProject(params, project_id);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	@Background
	public void quitProject(long project_id, Connector.APICallback c) {
		showDialogAguarde();
		MyApplication.trackEvent(R.string.ga_category_project, R.string.ga_action_project_action_quit, R.string.ga_label_quit_project);
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("user_id", String.valueOf(prefs.id().get()) ) ;
        
        try {
			BaseResponse response = connection.quitProject(params, project_id);
			// The local row is removed only after the server call has returned. deleteProjectById
			// handles its own SQLException, so a local failure still ends in the success callback.
			deleteProjectById( project_id );
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	

	/**
	 * mDateHelper turns fromDate into the date query parameter; the fixed string is passed to it
	 * as the second argument.
	 */
	@SuppressLint("SimpleDateFormat")
	@Background
	public void listMessages(long componentId, Date fromDate, Connector.APICallback c) {
		try {
			List<ChatMessage> response = connection.getMessageList(componentId, mDateHelper.parseDateToRssPattern(fromDate, "2000-01-01 00:00:00 -0300"));
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * hashCode is forwarded unchanged as message[hash_code]; the callback gets the ChatMessage the
	 * server returns.
	 */
	@Background
	public void sendMessage(long componentId, String text, String hashCode, Connector.APICallback c) {
		MyApplication.trackEvent(R.string.ga_category_message, R.string.ga_action_message_action, R.string.ga_label_message_send);
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("message[user_id]", String.valueOf(prefs.id().get()));
        params.add("message[component_id]", String.valueOf(componentId));
        params.add("message[text]", text);
        params.add("message[hash_code]", hashCode);
        
        try {
			ChatMessage response = connection.sendMessage(params);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * The ChatMessage returned by the server is discarded; on success the callback receives
	 * Boolean true.
	 */
	@Background
	public void deleteMessage(long messageId, Connector.APICallback c) {
		showDialogAguarde();
		try{
			connection.deleteMessage( messageId );
			sendResponseToCallback(c, true );
		}catch( Exception e){
			sendErrorToCallback(c, e);
		}
		
	}

	/**
	 * True marks the message as a post-it and false removes the mark; no dialog is shown.
	 */
	@Background
	public void markMessageAsPostIt(long messageId, boolean markAsPostIt, Connector.APICallback c) {
		MyApplication.trackEvent(R.string.ga_category_message, R.string.ga_action_message_post_it, R.string.ga_label_mark_as_post_it);
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("message_id", String.valueOf(messageId));
        params.add("mark_as_post_it", String.valueOf(markAsPostIt));
        try {
			ChatMessage response = connection.markMessageAsPostIt(params);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * After the server accepts the like, the callback gets the caller's chatMessage updated in
	 * place, not a server copy. A missing stored user id falls back to -1.
	 */
	@Background
	public void likeMessage(ChatMessage chatMessage, final Connector.APICallback c) {
		try {
			final LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
			params.add("like[message_id]", String.valueOf(chatMessage.getId()));
			params.add("like[user_id]", String.valueOf(prefs.id().getOr(-1l)));
			connection.likeMessage(params);
			// A null likes list is replaced by an empty one so the add below can run.
			if( chatMessage.getLikes() == null ) chatMessage.setLikes(new ArrayList<UserWrapper>());
			
			// The current user is added only when not already listed, so repeated likes leave a
			// single entry. The User row is read from the local database through its ORMLite DAO.
			if( ! chatMessage.isLikedByUser( prefs.id().getOr(-1l)) ){
				// Como o user nao possui o chatMessage, vamos pegar ele na base
				Dao<User,Long> mUserDao = MyApplication.getDBHelper().getDao(User.class);
				User user = mUserDao.queryForId( prefs.id().getOr(-1l) );
				chatMessage.getLikes().add(new UserWrapper(user) );
				sendResponseToCallback(c, chatMessage);			
			}else{
				sendResponseToCallback(c, chatMessage);
			}
			
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * Removes the first like whose user id matches the current user; the break stops the loop
	 * right after that removal. A null likes list throws inside the try and so reaches the error
	 * callback.
	 */
	@Background
	public void unlikeMessage(ChatMessage chatMessage, final Connector.APICallback c) {
		try {
			connection.unlikeMessage(chatMessage.getId(), prefs.id().getOr(-1l));
			for( int i = 0 ; i < chatMessage.getLikes().size() ; i++){
				if( chatMessage.getLikes().get(i).getUser().getId() == prefs.id().getOr(-1l) ){
					chatMessage.getLikes().remove(i);
					break;
				}
			}
			sendResponseToCallback(c, chatMessage);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * The callback receives a Project as returned by the deliveries endpoint.
	 */
	@Background
	public void getDeliveriesByProject(long project_id, final Connector.APICallback c) {
		try {
			Project response = connection.getDeliveriesByProject(project_id);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * Sends one components[<id>] field per component. Its value is the string stored under
	 * PREF_PREFIX_COMPONENT_LAST_UPDATE_<id>, or empty if none is stored. For example, component 7
	 * with nothing stored sends components[7]="".
	 */
	@Background
	public void getTotalUnreadByProject(ProjectDetails project, final Connector.APICallback c) {
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("project_id", ""+project.getId() );

        try {
        	
        	for (Component component : project.getComponents()) {
        		String spServerTime = prefs.getSharedPreferences()
					.getString("PREF_PREFIX_COMPONENT_LAST_UPDATE_"+component.getId(), "");
    			params.add("components["+component.getId()+"]", spServerTime);
    		}
        	
			Map<String,Integer> response = connection.getTotalUnreadByProject(params);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * Sends only the two cost fields; updateDeliveryTimeline uses the same endpoint with the
	 * timeline fields instead.
	 */
	@Background
	public void updateDelivery(Delivery d, final Connector.APICallback c) {
		LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("delivery[cost_of_input]", String.valueOf(d.getCost_of_input()));
		params.add("delivery[cost_of_labor]", String.valueOf(d.getCost_of_labor()));		
		
		try {
			Delivery response = connection.updateDelivery(params, d.getId());
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}
	
	/**
	 * Sends start, finish and position through the same PUT as updateDelivery, leaving the costs
	 * out of the form.
	 */
	@Background
	public void updateDeliveryTimeline(Delivery d, final Connector.APICallback c) {
		LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("delivery[start]", String.valueOf(d.getStart()));
		params.add("delivery[finish]", String.valueOf(d.getFinish()));
		params.add("delivery[position]", String.valueOf(d.getPosition()));
		
		try {
			Delivery response = connection.updateDelivery(params, d.getId());
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * A null date is sent as an empty string, so both fields are always present in the form.
	 */
	@SuppressLint("SimpleDateFormat")
	@Background
	public void setProjectDates(long projectId, String dateStart, String dateEnd, final Connector.APICallback c) {
		try {
			LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
			params.add("start_date", dateStart == null ? "" : dateStart);
			params.add("end_date", dateEnd == null ? "" : dateEnd);
			ProjectDetails response = connection.setProjectDates(params, projectId);
			sendResponseToCallback(c, response);
		} catch (Exception e) {
			sendErrorToCallback(c,e);
		}
	}

	/**
	 * Runs on the UI thread and dismisses any open dialog first, ignoring a failed dismiss.
	 */
	@UiThread
	void sendResponseToCallback(final Connector.APICallback c, final Object response){
		if( alert != null ){
			try{
			alert.dismiss();
			}catch(Exception e){}
			alert = null;
		}		
		// If onConnectionSuccess throws, the error callback receives this same response object,
		// not the exception.
		try{
			c.onConnectionSuccess(response);
		}catch(Exception e){
			sendErrorToCallback(c, response);
		}
	}
	
	/**
	 * As on the success path, a failed dismiss is ignored. Exceptions thrown by onConnectionError
	 * are swallowed.
	 */
	@UiThread
	void sendErrorToCallback(final Connector.APICallback c, final Object response){
		if( alert != null ){
			try{
			alert.dismiss();
			}catch(Exception e){}
			alert = null;
		}
		try{
			c.onConnectionError(response);
		}catch(Exception e){
		}
	}
	
	/**
	 * Opens an indeterminate dialog on the root context and keeps it in alert, replacing any
	 * earlier reference.
	 */
	public void showDialogAguarde(){
		alert = ProgressDialog.show(context, context.getString(R.string.aguarde), context.getString(R.string.wait_a_moment), true);
	}	
	
	/**
	 * Form body for the Facebook login endpoint, holding the id, email and token fields.
	 */
	public class FacebookLoginRequest extends LinkedMultiValueMap<String, String>{

		public FacebookLoginRequest( String id, String email, String token){
			super();
			add("id", id);
			add("email", email.toLowerCase());
			add("token", token);
		}
	}

	/**
	 * The id is narrowed to int to fit the DAO's Integer key, so values above Integer.MAX_VALUE
	 * wrap; for example 4294967297 becomes 1. An SQLException is only printed.
	 */
	private void deleteProjectById( long project_id){
		try {
            Dao<ProjectDetails,Integer> mProjectDao = MyApplication.getDBHelper().getDao(ProjectDetails.class);
			mProjectDao.deleteById((int)project_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

	}

}
