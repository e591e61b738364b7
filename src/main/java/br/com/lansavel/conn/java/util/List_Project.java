package br.com.lansavel.conn.java.util;

import br.com.lansavel.model.Project;

import java.util.ArrayList;

// Concrete list type used as a RestTemplate response class
public class List_Project extends ArrayList<Project> {}
