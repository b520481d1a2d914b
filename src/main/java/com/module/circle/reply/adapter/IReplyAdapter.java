package com.module.circle.reply.adapter;

/**
 * Marks the adapters of the reply pages.
 */
public interface IReplyAdapter {
}
