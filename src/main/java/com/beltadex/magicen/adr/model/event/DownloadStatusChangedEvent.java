package com.beltadex.magicen.adr.model.event;

/** Posted when a download is added, finished or deleted. */
public class DownloadStatusChangedEvent {
}
