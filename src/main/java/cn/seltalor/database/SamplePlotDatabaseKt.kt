/*
 * Holds the file name Room gives the sample plot database.
 */
@file:JvmName("SamplePlotDatabaseKt")

package cn.seltalor.database

const val DATABASE_NAME = "SamplePlot-db"
