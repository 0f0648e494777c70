/*
 * Adds observer notification to a CLT option: observers registered on an instance receive the
 * option's short name and a value each time notifyObserverValueOfOption is called.
 */
package com.ibm.ispim.appid.client.clt.commands.options;

import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;

import java.util.HashSet;
import java.util.Set;

public class ObservableCLTOption extends CLTOption {
	private static final long serialVersionUID = 2179735267467970666L;
	/**
	 * A HashSet, so registering the same observer twice keeps one entry and the notification order
	 * is not defined.
	 */
	Set<Observer> observers = new HashSet<Observer>();

	/**
	 * Constructor
	 *
	 * @see Option
	 * @param opt
	 * @param description
	 * @throws IllegalArgumentException
	 */
	ObservableCLTOption(String opt, String description) throws IllegalArgumentException {
		super(opt, description);
	}

	public void registerObserver(Observer observer) {
		this.observers.add(observer);
	}

	public void unregisterObserver(Observer observer) {
		this.observers.remove(observer);
	}

	/**
	 * Each observer receives getOpt(), the short name; an exception thrown by one observer ends
	 * the loop before the remaining observers are notified.
	 */
	public void notifyObserverValueOfOption(String valueOfOption) throws CommandConstructionException {
		for (Observer observer : this.observers) {
			observer.update(this.getOpt(), valueOfOption);
		}
	}
}
