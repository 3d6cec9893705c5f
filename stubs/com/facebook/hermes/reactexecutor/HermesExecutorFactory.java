/*
 * Stand-in for React Native's Hermes engine (hermes-android): the factory of its executor.
 */
package com.facebook.hermes.reactexecutor;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

public class HermesExecutorFactory implements JavaScriptExecutorFactory {
}
