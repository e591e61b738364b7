package br.com.lansavel.conn.java.util;

import br.com.lansavel.model.ChatMessage;

import java.util.ArrayList;

// Concrete list type used as a RestTemplate response class
public class List_ChatMessage extends ArrayList<ChatMessage> {}
