package com.devuni.helper;

public class Releaser
{
}
