package br.com.lansavel.conn.java.util;

import java.util.LinkedHashMap;

// Concrete map type used as a RestTemplate response class
public class Map_StringInteger extends LinkedHashMap<String, Integer> {}
