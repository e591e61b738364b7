/*
 * Declares the server endpoints from which AndroidAnnotations generates a Spring REST client under
 * PHOENIX_API_URL. Connector calls each method from a background thread. Form maps are written as
 * request bodies, and JSON responses are read into the model types. Every path carries
 * mobile=true, and every request passes through MyInterceptor.
 */
package br.com.lansavel.conn;

import static br.com.lansavel.MyApplication.PHOENIX_API_URL;

import br.com.lansavel.model.BaseResponse;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.Project;
import br.com.lansavel.model.ProjectDetails;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Put;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The form converter writes the LinkedMultiValueMap bodies and the Jackson converter reads JSON
 * responses into the return types.
 */
@Rest(rootUrl = PHOENIX_API_URL, converters = { FormHttpMessageConverter.class, MappingJacksonHttpMessageConverter.class }, interceptors = { MyInterceptor.class })
public interface RestConnection {
	
    @Post("/login?mobile=true")
    public BaseResponse login(LinkedMultiValueMap<String,String> params);

	@Post("/login_verification?mobile=true")
	public BaseResponse validateLogin(LinkedMultiValueMap<String,String> params);
	
    @Post("/login_facebook?mobile=true")
    public BaseResponse validateFacebookLogin(Connector.FacebookLoginRequest params);
    
    // {user_id} in the path is filled from the parameter with the same name.
    @Get("/projects/list/{user_id}?mobile=true")
    public List<Project> getProjectsByUser( long user_id );

    @Post("/projects?mobile=true")
    public ProjectDetails newProject(LinkedMultiValueMap<String,String> params);
    
    @Put("/projects/{id}?mobile=true")
    public ProjectDetails editProject(LinkedMultiValueMap<String,String> params, long id);
    
    // A DELETE that still carries a form body holding the quitting user's id.
    @Delete("/projects/{id}?mobile=true")
    public BaseResponse quitProject(LinkedMultiValueMap<String,String> params, long id);
    
    @Put("/projects/finish/{id}?mobile=true")
    public BaseResponse finishProject(LinkedMultiValueMap<String,String> params, long id);
    
    // The date is inserted into the query string exactly as Connector formatted it.
    @Get("/messages/list/{component_id}?mobile=true&date={date}")
    public List<ChatMessage> getMessageList( long component_id, String date );
    
    @Post("/messages?mobile=true")
    public ChatMessage sendMessage(LinkedMultiValueMap<String,String> param);
    
    // Connector ignores the returned ChatMessage.
    @Delete("/messages/{id}?mobile=true")
    public ChatMessage deleteMessage(long id );
    
    @Put("/messages/mark_as_post_it?mobile=true")
    public ChatMessage markMessageAsPostIt(LinkedMultiValueMap<String,String> param);

    @Post("/likes?mobile=true")
    public ChatMessage likeMessage(LinkedMultiValueMap<String,String> param);

    // Both ids go in the URL and the request has no body.
    @Delete("/likes/{id}?mobile=true&user_id={user_id}")
    public ChatMessage unlikeMessage( long id, long user_id );
    
    @Get("/deliveries/list/{project_id}?mobile=true")
    public Project getDeliveriesByProject(long project_id);

    // A POST that carries one last-update value per component and returns a map of integers keyed
    // by string.
    @Post("/projects/total_messages_unread?mobile=true")
    public Map<String,Integer> getTotalUnreadByProject(LinkedMultiValueMap<String,String> param);
    
    // Shared by both delivery updates; only the fields present in the form are sent.
    @Put("/deliveries/{id}?mobile=true")
    public Delivery updateDelivery(LinkedMultiValueMap<String,String> params, long id);

    @Put("/projects/{id}/dates?mobile=true")
    public ProjectDetails setProjectDates(LinkedMultiValueMap<String,String> params, long id);
}
