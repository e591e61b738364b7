package br.com.lansavel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database: canvases, users, chat messages and their deliveries.
 */
public class DBOpenHelper extends OrmLiteSqliteOpenHelper {

	private static final Class<?>[] TABLES = { ProjectDetails.class, User.class, ChatMessage.class, Delivery.class };

	public DBOpenHelper(Context context) {
		super(context, "canvas.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/** The component's stored messages, oldest first. */
	public List<ChatMessage> getChatMessages(long componentId) {
		return queryMessages(componentId, false);
	}

	/** The component's stored messages that carry a delivery. */
	public List<ChatMessage> getDeliveries(long componentId) {
		return queryMessages(componentId, true);
	}

	/** An empty list if the query fails. */
	private List<ChatMessage> queryMessages(long componentId, boolean withDeliveryOnly) {
		try {
			Dao<ChatMessage, Long> dao = getDao(ChatMessage.class);
			QueryBuilder<ChatMessage, Long> query = dao.queryBuilder().orderBy("created_at", true);
			Where<ChatMessage, Long> where = query.where().eq("component_id", new SelectArg(componentId));
			if (withDeliveryOnly) {
				where.and().isNotNull("delivery_id");
			}
			return query.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<ChatMessage>();
		}
	}

	/**
	 * Deletes the delivery of the stored message with this id (or, if none is stored, the given
	 * message's delivery).
	 */
	public void deleteDelivery(ChatMessage message) {
		try {
			Dao<ChatMessage, Long> dao = getDao(ChatMessage.class);
			ChatMessage stored = dao.queryForId(message.getId());
			Delivery delivery = stored != null ? stored.getDelivery() : message.getDelivery();
			if (delivery != null) {
				Dao<Delivery, Long> daoDelivery = getDao(Delivery.class);
				daoDelivery.deleteById(delivery.getId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a message the server has not confirmed yet under a temporary negative id, which marks
	 * it pending until updateByHashCode replaces it.
	 */
	public void saveChatMessage(ChatMessage message) {
		try {
			Dao<ChatMessage, Long> dao = getDao(ChatMessage.class);
			long minId = dao.queryRawValue("SELECT MIN(id) FROM chatmessage");
			message.setId(Math.min(minId, 0) - 1);
			dao.create(message);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The server's answer to a sent message takes the place of the stored row with its hash code.
	 */
	public void updateByHashCode(ChatMessage message) {
		replace(ChatMessage.class, "hash_code", message.getHash_code(), message);
	}

	public void deleteChatMessage(ChatMessage message) {
		try {
			Dao<ChatMessage, Long> dao = getDao(ChatMessage.class);
			dao.deleteById(message.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored user with the same e-mail is replaced by the given one (which may have another id).
	 */
	public void updateByEmail(User user) {
		replace(User.class, "email", user.getEmail(), user);
	}

	/** Deletes the stored rows whose column holds the value, then stores the row. */
	private <T> void replace(Class<T> type, String column, Object value, T row) {
		try {
			Dao<T, Long> dao = getDao(type);
			DeleteBuilder<T, Long> delete = dao.deleteBuilder();
			delete.where().eq(column, new SelectArg(value));
			delete.delete();
			dao.createOrUpdate(row);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
