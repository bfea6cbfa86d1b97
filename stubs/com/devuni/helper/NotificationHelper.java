package com.devuni.helper;

public class NotificationHelper
{
}
